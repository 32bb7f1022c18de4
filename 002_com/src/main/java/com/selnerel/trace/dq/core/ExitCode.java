package com.selnerel.trace.dq.core;

/**
 * The process exit code of a run. MipsDQer resets it to SUCCESS at the start of a run and exits
 * with get() when it is non-zero; the validators set the reason of a failure. The latest set()
 * wins.
 */
public class ExitCode {

	public enum CODE {
		SUCCESS(0),
		DQR_FAILURE(1),
		NO_CPU_TRACE_FILE(2),
		CPU_TRACE_FILE_UNREADABLE(3),
		RTL_TRACE_INSTRUCTION_VERIFY_ERROR(4),
		RTL_TRACE_DATA_LOAD_VERIFY_ERROR(5),
		RTL_TRACE_DATA_STORE_VERIFY_ERROR(6),
		RTL_TRACE_UNEXPECTED_IPC_DELTA_ERROR(7),
		RTL_TRACE_NO_PC_WITH_ADDR_DATA_TRACE(8),
		RTL_TRACE_EARLY_TERMINATION_WARNING(9),
		SANITY_CHECK_UNEXPECTED_OVERFLOW(10),
		SANITY_CHECK_MEMORY_VERIFY_ERROR(11),
		SANITY_CHECK_UNEXPECTED_PC_DELTA(12),
		SANITY_CHECK_UNRESOLVED_BRANCH(13),
		SANITY_CHECK_LOOKS_LIKE_EVP_BUG(14),
		SANITY_CHECK_MTTRACEVP_IS_ZERO(15);

		private final int value;

		CODE(int value) {
			this.value = value;
		}
	}

	private static CODE code = CODE.SUCCESS;

	/**
	 * @return the numeric exit code, 0 for SUCCESS
	 */
	public static synchronized int get() {
		return code.value;
	}

	public static synchronized void set(CODE newCode) {
		code = newCode;
	}
}
