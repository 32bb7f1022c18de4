#!/bin/sh
# Rebuilds sum.elf from sum.s with Debian's MIPS cross binutils (package binutils-mips-linux-gnu):
# big-endian MIPS32r2, code at 0x80001000, data at 0x80001100, with line information whose paths
# are relative to this directory. The output is the same on every run.
set -e
cd "$(dirname "$0")"
tmp=$(mktemp -d)
mips-linux-gnu-as -mips32r2 -EB --gdwarf-2 --debug-prefix-map "$(pwd)=." -o $tmp/sum.o sum.s
mips-linux-gnu-ld -N -EB -e _start -Ttext=0x80001000 -Tdata=0x80001100 -o sum.elf $tmp/sum.o
rm -rf $tmp
