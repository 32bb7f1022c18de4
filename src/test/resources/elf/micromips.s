# Test program for reading microMIPS (R2) code from an ELF file: 16- and 32-bit instructions,
# some of them at addresses 2 mod 4. Built little-endian by build.sh beside this file.
	.set	micromips
	.set	noreorder
	.text
	.globl	_start
_start:
	addu16	$2, $3, $4		# 0546
	addiu	$2, $3, 100		# 3043 0064
	beqzc	$2, 1f			# 40e2 xxxx (compact branch)
	beq	$2, $3, 1f		# 9462 xxxx (delay slot)
	nop16				# 0c00
	lw16	$2, 4($3)		# 6931
	sb	$2, 1000($3)		# 1843 03e8
1:	jr16	$2			# 4582
	nop16				# 0c00
	j	_start			# d400 0800 (jump)
	nop16				# 0c00
