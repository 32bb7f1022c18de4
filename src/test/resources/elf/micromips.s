# Test program for the ELF memory tests: microMIPS code with a 32-bit instruction at a halfword
# address. Built big-endian by build.sh beside this file.
	.set	noreorder
	.set	micromips
	.text
	.globl	_start
_start:
	move	$3, $2			# 0c62
	lui	$2, 0x1234		# 41a2 1234
	jrc	$31			# 45bf
