/*
 * Loads a native library, first through the environment, path and system search in
 * NativeLibUtils.loadLibrary, and only when that returns false extracts a platform-specific copy
 * from the classpath into the temp directory and loads it. The resource name comes from
 * getOSLibraryName with its platform subdirectory, and the resource's MD5 hex becomes part of the
 * temp file prefix. The outcome is reported through the shared NativeLibUtils fields
 * loadedLibraryPath and printDiagnostics.
 */
package com.selnerel.trace.dq.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Logger;

public class NativeLoader {
	public static final Logger LOG = Logger.getLogger(NativeLoader.class.getSimpleName());
	/**
	 * If extraction or System.load fails, the IOException or UnsatisfiedLinkError reaches the
	 * caller, and loadedLibraryPath is only overwritten after a successful load.
	 */
	public void loadLibrary(String library) throws IOException {

		boolean loaded = NativeLibUtils.loadLibrary(library);
		if (!loaded) {
			String extractedLib = saveLibrary(library);
			System.load(extractedLib);
			NativeLibUtils.loadedLibraryPath = "Using embedded library, extracted to: " + extractedLib;
			if (NativeLibUtils.printDiagnostics) System.out.println(NativeLibUtils.loadedLibraryPath);
		}
	}

	/**
	 * For example, library "dq" on Linux amd64 gives "linux/x86_64/libdq.so" with includePath and
	 * "libdq.so" without it. Windows treats any arch other than amd64 as x86, while Linux and
	 * macOS throw for unlisted arches.
	 */
	public static String getOSLibraryName(String library, boolean includePath) {
		String path;
		String name;
		String osArch = System.getProperty("os.arch");
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.startsWith("win")) {
			name = library + ".dll";
			if (osArch.equalsIgnoreCase("amd64")) {
				path = "win32/x86_64/";
			} else {
				path = "win32/x86/";
			}
		} else if (osName.startsWith("linux")) {
			if (osArch.equalsIgnoreCase("amd64")) {
				name = "lib" + library + ".so";
				path = "linux/x86_64/";
			} else if (osArch.equalsIgnoreCase("i386")) {
				name = "lib" + library + ".so";
				path = "linux/x86/";
			} else {
				throw new UnsupportedOperationException("Platform " + osName + ":" + osArch + " not supported");
			}
		} else if (osName.contains("mac")) {
			if (osArch.equalsIgnoreCase("x86_64")) {
				name = "lib" + library + ".dylib";
				path = "darwin/x86_64/";
			} else {
				throw new UnsupportedOperationException("Platform " + osName + ":" + osArch + " not supported");
			}
		} else {
			throw new UnsupportedOperationException("Platform " + osName + ":" + osArch + " not supported");
		}
		return includePath ? path + name : name;
	}
	
	/**
	 * BigInteger(1, hash) reads the digest as positive, so toString(16) drops leading zero digits
	 * and gives up to 32 hex characters. On IOException or a missing algorithm the placeholder is
	 * returned instead.
	 */
	private String checkSumString(String libraryName) {
		String checksum = "0xXXXXXXXX";
		InputStream inputStream = null;

		try {
			inputStream = this.getClass().getClassLoader().getResourceAsStream(libraryName);

			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int numOfBytesRead;
		    while ((numOfBytesRead = inputStream.read(buffer)) > 0) {
		    	md.update(buffer, 0, numOfBytesRead);
		    }
			byte[] hash = md.digest();
			checksum = new BigInteger(1, hash).toString(16); // don't use
																// MD5 byte to
																// string
																// convertion
																// here
		} catch (IOException | NoSuchAlgorithmException ex) {
			// Keep the placeholder checksum.
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return checksum;
	}

	private String saveLibrary(String library) throws IOException {
		long startTime = System.currentTimeMillis();

		InputStream in = null;
		OutputStream out = null;

		try {
			String libraryName = getOSLibraryName(library, true);
			in = this.getClass().getClassLoader().getResourceAsStream(libraryName);
			// The fallback prefixes "os/" and asks the system class loader, so libraryName keeps
			// whichever name was tried last for the error and checksum.
			if (in == null) {
				//If this fails, try the os/ prefix with the system class loader.
				libraryName = "os/"+libraryName;
				in = ClassLoader.getSystemClassLoader().getResourceAsStream(libraryName);
			}
			if (in == null) {
				throw new FileNotFoundException(libraryName);
			}

			Path tmpDirName = Paths.get(System.getProperty("java.io.tmpdir"));
			// createTempFile fails if its directory is absent, so the directory is created first.
			Files.createDirectories(tmpDirName);

			long start = System.currentTimeMillis();
			String checkSum = checkSumString(libraryName);
			long elapsed = System.currentTimeMillis() - start;
			
			if (NativeLibUtils.printDiagnostics) System.out.println("Checksumming took: " + elapsed + "ms");


			if (NativeLibUtils.printDiagnostics) System.out.println("Extracting embedded library: " + libraryName);
			// createTempFile adds a unique part to the prefix and creates a new file, so an
			// existing extracted copy is never overwritten.
			Path tmpPath = Files.createTempFile(tmpDirName, library + checkSum, ".bin");
			File file = tmpPath.toFile();
			if (NativeLibUtils.printDiagnostics) System.out.println("Using extracted library: " + tmpPath);
			
			// Registered before writing, so the copy is still removed at JVM exit if the write
			// throws.
			file.deleteOnExit();
			
			out = new FileOutputStream(file);

			byte[] buf = new byte[16 * 1024];
			int cnt;

			// read returns -1 at end of stream, so the loop stops on any count below 1.
			while ((cnt = in.read(buf)) >= 1) {
				out.write(buf, 0, cnt);
			}

			if (NativeLibUtils.printDiagnostics) System.out.println("saveLibrary() Elapsed time: " + (System.currentTimeMillis() - startTime));
			return file.getAbsolutePath();
		} finally {
			// The finally block runs before the path reaches loadLibrary, so the file is closed
			// before System.load reads it.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignore) {
				}
			}
		}
	}
}
