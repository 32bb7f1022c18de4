# Small big-endian MIPS32r2 program for the disassembly, symbol and source-line tests.
# Built (Debian binutils-mips-linux-gnu) with:
#   mips-linux-gnu-as --gdwarf-4 -EB -mips32r2 --debug-prefix-map $PWD=. -o sym.o sym.s
#   mips-linux-gnu-ld -EB -nostdlib -z max-page-size=0x10 -e main -Ttext=0x80001000 -Tdata=0x80002000 -o sym.elf sym.o
	.set	noreorder
	.text
	.globl	main
	.type	main, @function
main:
	addiu	$sp, $sp, -32
	sw	$ra, 28($sp)
	lui	$v0, %hi(counter)
	lw	$v1, %lo(counter)($v0)
	addiu	$v1, $v1, 1
	sw	$v1, %lo(counter)($v0)
	lw	$ra, 28($sp)
	jr	$ra
	addiu	$sp, $sp, 32
	.size	main, .-main

	.data
	.globl	counter
	.type	counter, @object
	.size	counter, 4
counter:
	.word	0
	.space	12
