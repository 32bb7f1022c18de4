#!/bin/sh
# Rebuilds the test ELF files from the sources beside this script with Debian's MIPS cross
# binutils (package binutils-mips-linux-gnu). The output is the same on every run.
set -e
cd "$(dirname "$0")"
tmp=$(mktemp -d)
for endian in B L; do
	suffix=$(echo $endian | tr BL bl)e
	mips-linux-gnu-as -mips32r2 -E$endian -o $tmp/mips32.o mips32.s
	mips-linux-gnu-ld -N -E$endian -e _start -Ttext=0x80001000 -o mips32$suffix.elf $tmp/mips32.o
done
mips-linux-gnu-as -mips32r2 -mmicromips -EB -o $tmp/micromips.o micromips.s
mips-linux-gnu-ld -N -EB -e _start -Ttext=0x80001000 -o micromipsbe.elf $tmp/micromips.o
rm -rf $tmp
