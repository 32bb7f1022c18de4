# Test program for the ELF memory tests: a few MIPS32 instructions in .text and one word in
# .data. Built big- and little-endian by build.sh beside this file.
	.set	noreorder
	.text
	.globl	_start
_start:
	lui	$2, 0x1234		# 3c021234
	addiu	$2, $2, 0x5678		# 24425678
	lw	$3, 0($2)		# 8c430000
	jr	$31			# 03e00008
	nop				# 00000000

	.data
value:
	.word	0xcafef00d
