/*
 * Stand-in for the native DAtinyscript library (libDAtinyscript.so) that the SWIG bindings in
 * com.lorravia.DAtinyscript.DAtinyscriptJNI bind. The real library cannot be had; this one holds
 * only the natives the decoder calls:
 *   CreateDAtiny__SWIG_2, delete_DAtiny, DAtiny_GetVersion (read by "libinfo") and
 *   DAtiny_Disassemble__SWIG_0 (used by com.selnerel.trace.dq.datiny.DaTinyScript).
 * The disassembly is handed to Debian's libcapstone (libcapstone-dev).
 *
 * Disassemble(address, count, isa, abi, bytes, display_options) takes the instruction bytes in
 * big-endian order (halfword by halfword for the compressed ISAs), as Disasm prints them, and
 * returns Object[] with one Object[]{Long address, Integer size, Object[]{Object[]{String mnemonic,
 * String[] operands}}} per instruction. When the bytes end inside an instruction the last entry has
 * the mnemonic "Partial instruction"; an encoding capstone cannot decode gives ".word 0x..."
 * (".short 0x..." for microMIPS), as objdump does. count is not read: the decoder passes -1 (all
 * bytes).
 *
 * isa is mips32, mips64 or micromips, optionally followed by "r6" and "+ext" suffixes (e.g.
 * "mips32r6+msa"); abi (o32/n64) and display_options do not change capstone's output. capstone 4
 * has no MIPS16, MIPS16e2 or nanoMIPS decoder: those ISAs throw java.lang.RuntimeException, as a
 * SWIG wrapper does for a native error.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <capstone/capstone.h>

#define MAX_HANDLES 8

typedef struct {
	cs_mode mode;
	csh handle;
} mode_handle;

/* The native object behind a DAtiny wrapper: one capstone handle per mode used so far. */
typedef struct {
	int count;
	mode_handle handles[MAX_HANDLES];
} datiny;

static void throw_runtime(JNIEnv *env, const char *msg)
{
	jclass cls = (*env)->FindClass(env, "java/lang/RuntimeException");
	if (cls != NULL)
		(*env)->ThrowNew(env, cls, msg);
}

JNIEXPORT jlong JNICALL
Java_com_lorravia_DAtinyscript_DAtinyscriptJNI_CreateDAtiny_1_1SWIG_12(JNIEnv *env, jclass cls)
{
	datiny *d = calloc(1, sizeof(datiny));
	(void) env; (void) cls;
	return (jlong) (intptr_t) d;
}

JNIEXPORT void JNICALL
Java_com_lorravia_DAtinyscript_DAtinyscriptJNI_delete_1DAtiny(JNIEnv *env, jclass cls, jlong ptr)
{
	datiny *d = (datiny *) (intptr_t) ptr;
	int i;
	(void) env; (void) cls;
	if (d == NULL)
		return;
	for (i = 0; i < d->count; i++)
		cs_close(&d->handles[i].handle);
	free(d);
}

JNIEXPORT jstring JNICALL
Java_com_lorravia_DAtinyscript_DAtinyscriptJNI_DAtiny_1GetVersion(JNIEnv *env, jclass cls, jlong ptr,
		jobject self)
{
	char buf[64];
	int major, minor;
	(void) cls; (void) ptr; (void) self;
	cs_version(&major, &minor);
	snprintf(buf, sizeof(buf), "stand-in (capstone %d.%d)", major, minor);
	return (*env)->NewStringUTF(env, buf);
}

/* Maps the isa string to a capstone mode; returns 0 and throws for an ISA capstone lacks. */
static int isa_mode(JNIEnv *env, const char *isa, cs_mode *mode, int *unit)
{
	const char *rest;
	char msg[160];

	if (strncmp(isa, "micromips", 9) == 0) {
		*mode = CS_MODE_MICRO | CS_MODE_MIPS32;
		*unit = 2;
		rest = isa + 9;
	} else if (strncmp(isa, "mips32", 6) == 0) {
		*mode = CS_MODE_MIPS32;
		*unit = 4;
		rest = isa + 6;
	} else if (strncmp(isa, "mips64", 6) == 0) {
		*mode = CS_MODE_MIPS64;
		*unit = 4;
		rest = isa + 6;
	} else {
		if (strncmp(isa, "mips16", 6) == 0 || strncmp(isa, "nanomips", 8) == 0)
			snprintf(msg, sizeof(msg), "DAtiny stand-in: ISA %s is not supported by capstone", isa);
		else
			snprintf(msg, sizeof(msg), "DAtiny stand-in: unknown ISA %s", isa);
		throw_runtime(env, msg);
		return 0;
	}
	if (strncmp(rest, "r6", 2) == 0)
		*mode |= CS_MODE_MIPS32R6;
	*mode |= CS_MODE_BIG_ENDIAN;
	return 1;
}

static csh get_handle(JNIEnv *env, datiny *d, cs_mode mode)
{
	int i;
	csh h;
	char msg[128];
	cs_err err;

	for (i = 0; i < d->count; i++)
		if (d->handles[i].mode == mode)
			return d->handles[i].handle;
	err = cs_open(CS_ARCH_MIPS, mode, &h);
	if (err != CS_ERR_OK) {
		snprintf(msg, sizeof(msg), "DAtiny stand-in: capstone: %s", cs_strerror(err));
		throw_runtime(env, msg);
		return 0;
	}
	if (d->count < MAX_HANDLES) {
		d->handles[d->count].mode = mode;
		d->handles[d->count].handle = h;
		d->count++;
	}
	return h;
}

/* Calls value.longValue() on a java.lang.Number (Long, Integer or BigInteger). */
static jlong number_value(JNIEnv *env, jobject value)
{
	jclass cls = (*env)->FindClass(env, "java/lang/Number");
	jmethodID mid = (*env)->GetMethodID(env, cls, "longValue", "()J");
	return (*env)->CallLongMethod(env, value, mid);
}

/* One result entry: {Long address, Integer size, {{mnemonic, operands[]}}}. */
static jobject make_entry(JNIEnv *env, jlong address, jint size, const char *mnemonic,
		const char *op_str)
{
	jclass objCls = (*env)->FindClass(env, "java/lang/Object");
	jclass strCls = (*env)->FindClass(env, "java/lang/String");
	jclass longCls = (*env)->FindClass(env, "java/lang/Long");
	jclass intCls = (*env)->FindClass(env, "java/lang/Integer");
	jmethodID longOf = (*env)->GetStaticMethodID(env, longCls, "valueOf", "(J)Ljava/lang/Long;");
	jmethodID intOf = (*env)->GetStaticMethodID(env, intCls, "valueOf", "(I)Ljava/lang/Integer;");
	char ops[160];
	char *parts[16];
	int nparts = 0, i;
	jobjectArray operands, op, opList, entry;

	if ((*env)->PushLocalFrame(env, 32) != 0)
		return NULL;

	/* capstone separates operands with ", "; MIPS operands hold no comma of their own */
	snprintf(ops, sizeof(ops), "%s", op_str);
	if (ops[0] != '\0') {
		char *p = ops;
		parts[nparts++] = p;
		while ((p = strchr(p, ',')) != NULL && nparts < 16) {
			*p++ = '\0';
			while (*p == ' ')
				p++;
			parts[nparts++] = p;
		}
	}
	operands = (*env)->NewObjectArray(env, nparts, strCls, NULL);
	for (i = 0; i < nparts; i++) {
		jstring s = (*env)->NewStringUTF(env, parts[i]);
		(*env)->SetObjectArrayElement(env, operands, i, s);
		(*env)->DeleteLocalRef(env, s);
	}

	op = (*env)->NewObjectArray(env, 2, objCls, NULL);
	(*env)->SetObjectArrayElement(env, op, 0, (*env)->NewStringUTF(env, mnemonic));
	(*env)->SetObjectArrayElement(env, op, 1, operands);
	opList = (*env)->NewObjectArray(env, 1, objCls, NULL);
	(*env)->SetObjectArrayElement(env, opList, 0, op);

	entry = (*env)->NewObjectArray(env, 3, objCls, NULL);
	(*env)->SetObjectArrayElement(env, entry, 0, (*env)->CallStaticObjectMethod(env, longCls, longOf, address));
	(*env)->SetObjectArrayElement(env, entry, 1, (*env)->CallStaticObjectMethod(env, intCls, intOf, size));
	(*env)->SetObjectArrayElement(env, entry, 2, opList);
	return (*env)->PopLocalFrame(env, entry);
}

JNIEXPORT jobject JNICALL
Java_com_lorravia_DAtinyscript_DAtinyscriptJNI_DAtiny_1Disassemble_1_1SWIG_10(JNIEnv *env, jclass cls,
		jlong ptr, jobject self, jobject jaddress, jobject jcount, jstring jisa, jstring jabi,
		jobject jbytes, jstring jdisplay)
{
	datiny *d = (datiny *) (intptr_t) ptr;
	jclass listCls;
	jmethodID listInit, listAdd, listToArray;
	jobject list, result;
	const char *isa;
	cs_mode mode;
	int unit, ok;
	jlong address;
	jsize len, off = 0;
	jbyte *bytes;
	csh h;
	(void) cls; (void) self; (void) jcount; (void) jabi; (void) jdisplay;

	address = number_value(env, jaddress);

	isa = (*env)->GetStringUTFChars(env, jisa, NULL);
	ok = isa_mode(env, isa, &mode, &unit);
	(*env)->ReleaseStringUTFChars(env, jisa, isa);
	if (!ok)
		return NULL;
	h = get_handle(env, d, mode);
	if (h == 0)
		return NULL;

	listCls = (*env)->FindClass(env, "java/util/ArrayList");
	listInit = (*env)->GetMethodID(env, listCls, "<init>", "()V");
	listAdd = (*env)->GetMethodID(env, listCls, "add", "(Ljava/lang/Object;)Z");
	listToArray = (*env)->GetMethodID(env, listCls, "toArray", "()[Ljava/lang/Object;");
	list = (*env)->NewObject(env, listCls, listInit);

	len = (*env)->GetArrayLength(env, (jbyteArray) jbytes);
	bytes = (*env)->GetByteArrayElements(env, (jbyteArray) jbytes, NULL);

	while (off < len) {
		cs_insn *insn;
		size_t n, i;
		char word[24];

		n = cs_disasm(h, (const uint8_t *) bytes + off, (size_t) (len - off), (uint64_t) (address + off), 0, &insn);
		for (i = 0; i < n; i++) {
			jobject e = make_entry(env, (jlong) insn[i].address, insn[i].size, insn[i].mnemonic, insn[i].op_str);
			(*env)->CallBooleanMethod(env, list, listAdd, e);
			(*env)->DeleteLocalRef(env, e);
			off += insn[i].size;
		}
		if (n > 0)
			cs_free(insn, n);
		if (off >= len)
			break;
		if (len - off < 4) {
			/* the bytes end inside an instruction */
			jobject e = make_entry(env, address + off, len - off, "Partial instruction", "");
			(*env)->CallBooleanMethod(env, list, listAdd, e);
			(*env)->DeleteLocalRef(env, e);
			break;
		}
		/* an encoding capstone cannot decode: one unit as data, then go on */
		if (unit == 4)
			snprintf(word, sizeof(word), "0x%02x%02x%02x%02x", bytes[off] & 0xff, bytes[off + 1] & 0xff,
					bytes[off + 2] & 0xff, bytes[off + 3] & 0xff);
		else
			snprintf(word, sizeof(word), "0x%02x%02x", bytes[off] & 0xff, bytes[off + 1] & 0xff);
		{
			jobject e = make_entry(env, address + off, unit, unit == 4 ? ".word" : ".short", word);
			(*env)->CallBooleanMethod(env, list, listAdd, e);
			(*env)->DeleteLocalRef(env, e);
		}
		off += unit;
	}

	(*env)->ReleaseByteArrayElements(env, (jbyteArray) jbytes, bytes, JNI_ABORT);
	result = (*env)->CallObjectMethod(env, list, listToArray);
	return result;
}
