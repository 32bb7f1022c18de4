# Program of the offline PDtrace sample (see PdtraceSampleGenerator): sums the three words at buf,
# storing each running sum at out, then calls add1 and spins at done. Built by build.sh beside
# this file; the addresses in the comments are those of sum.elf.
	.set	noreorder
	.text
	.globl	_start
_start:
	lui	$4, %hi(buf)		# 80001000  a0 = buf
	addiu	$4, $4, %lo(buf)	# 80001004
	li	$8, 3			# 80001008  t0 = 3 words
	move	$2, $0			# 8000100c  v0 = 0 (sum)
loop:
	lw	$9, 0($4)		# 80001010  t1 = *a0
	addu	$2, $2, $9		# 80001014  v0 += t1
	sw	$2, 16($4)		# 80001018  out[i] = v0
	addiu	$8, $8, -1		# 8000101c
	bnez	$8, loop		# 80001020
	addiu	$4, $4, 4		# 80001024  (delay slot) a0 += 4
	jal	add1			# 80001028
	nop				# 8000102c
done:
	b	done			# 80001030
	nop				# 80001034
add1:
	jr	$31			# 80001038
	addiu	$2, $2, 1		# 8000103c  (delay slot) v0 += 1

	.data
buf:
	.word	0x01020304, 0x10203040, 0x0a0b0c0d, 0
out:
	.word	0, 0, 0
