package com.selnerel.trace.dq.util;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Loads a native library, trying each source in this order: the LORRAVIA_NATIVE_LIBRARY file, the
 * LORRAVIA_TINY_NATIVE_LIBRARY file, a file on the PATH (Windows) or LD_LIBRARY_PATH, and finally
 * System.loadLibrary. Environment and properties are read once, when the class initialises.
 */
public class NativeLibUtils {

	static String envLorraviaLibrary = System.getenv("LORRAVIA_NATIVE_LIBRARY");          
	static String envTinyLorraviaLibrary = System.getenv("LORRAVIA_TINY_NATIVE_LIBRARY"); 
	static String osArch = System.getProperty("os.arch");
	static String osName = System.getProperty("os.name").toLowerCase();
	//Depending upon the operating system, the PATH search variable has different names.
	static String envar = osName.startsWith("win") ? "PATH" : "LD_LIBRARY_PATH";
	static String systemPath = System.getenv(envar);
	/**
	 * An unset search variable gives no directories, so the search reports the library as not
	 * found.
	 */
	static String[] pathDirs = systemPath == null ? new String[0] : systemPath.split(File.pathSeparator);
	
	public static boolean printDiagnostics = false;
	public static String loadedLibraryPath = "not-loaded";
	public static String loadedLibraryVersion = "0.0.0";

	/**
	 * Returns false only when every source fails. A load error from either environment file falls
	 * through to the next source.
	 */
	public static boolean loadLibrary(String name) {
		if (envLorraviaLibrary != null) {
			try {
				System.load(envLorraviaLibrary);
				loadedLibraryPath = "Using LORRAVIA_NATIVE_LIBRARY library: " + envLorraviaLibrary;
				if (printDiagnostics) System.out.println(loadedLibraryPath);
				return true;
			} catch (UnsatisfiedLinkError le) {
				// Try to load the lightweight version
			}
		}
		if (envTinyLorraviaLibrary != null) {
			try {
				System.load(envTinyLorraviaLibrary);
				loadedLibraryPath = "Loaded LORRAVIA_TINY_NATIVE_LIBRARY library: " + envTinyLorraviaLibrary;
				if (printDiagnostics) System.out.println(loadedLibraryPath);
				return true;
			} catch (UnsatisfiedLinkError le) {
				// Fall back to searching the system path
			}
		}

		//Find out if the library is on the system path.
		String osName = getOSLibraryName(name);
		Path p = findLibraryOnPath(osName);
		
		//If the path we return is absolute, the file represents
		//a resource found on the system path that matches our search.
		if (p.isAbsolute()) {
			try {
				System.load(p.toString());
				loadedLibraryPath = "Loaded library from path: " + p.toString();
				if (printDiagnostics) System.out.println(loadedLibraryPath);
			    return true;
			} catch (UnsatisfiedLinkError le) {
			    return false;
			}
		}
		
		//The library wasn't found on the search path, but maybe we find
		//it as a system library.
		try {
			System.loadLibrary(name);
			loadedLibraryPath = "Loaded system library: " + name;
			if (printDiagnostics) System.out.println(loadedLibraryPath);
		    return true;
		} catch (UnsatisfiedLinkError le) {
		    return false;
		}
		

	}

	/**
	 * Returns the first match in search-path order. A relative path is the not-found signal that
	 * loadLibrary tests with isAbsolute.
	 */
	protected static Path findLibraryOnPath(String libraryName) {
		
		//Find the first instance of a file that matches the specified name.
		File libraryFile = null;
		for (String pathDir : pathDirs) {
			File file = new File(pathDir, libraryName);
			if (file.isFile()) {
				libraryFile = file;
				break;
			}
		}
		
		//If the file was not found return a relative path.
		if (libraryFile == null) {
			return Paths.get(libraryName);
		}

		//The file was found on the path, so return absolute path to it.
		return Paths.get(libraryFile.getAbsolutePath());
	}

	/**
	 * For "foo" this gives "foo.dll", "libfoo.so" or "libfoo.dylib". Any other OS name throws.
	 */
	public static String getOSLibraryName(String library) {

		String name;
		if (osName.startsWith("win")) {
			name = library + ".dll";
		} else if (osName.startsWith("linux")) {
			name = "lib" + library + ".so";
		} else if (osName.contains("mac")) {
			name = "lib" + library + ".dylib";
		} else {
			throw new UnsupportedOperationException("Platform " + osName + ":" + osArch + " not supported");
		}
		return name;
	}

	/**
	 * Get the embedded library directory used to load
	 * native platform libraries from in-built on the running platform.
	 * 
	 * @return Path to a directory containing the embedded library for the
	 *         platform.
	 */
	public static String getOSEmbeddedLibraryPath() {
		// Read on every call, not from the static fields. Linux accepts only amd64 and i386, and
		// macOS only x86_64. Windows maps every non-amd64 architecture to x86.
		String osArch = System.getProperty("os.arch");
		String osName = System.getProperty("os.name").toLowerCase();
		String path;

		if (osName.startsWith("win")) {
			if (osArch.equalsIgnoreCase("amd64")) {
				path = "win32/x86_64/";
			} else {
				path = "win32/x86/";
			}
		} else if (osName.startsWith("linux")) {
			if (osArch.equalsIgnoreCase("amd64")) {
				path = "linux/x86_64/";
			} else if (osArch.equalsIgnoreCase("i386")) {
				path = "linux/x86/";
			} else {
				throw new UnsupportedOperationException("Platform " + osName + ":" + osArch + " not supported");
			}
		} else if (osName.contains("mac")) {
			if (osArch.equalsIgnoreCase("x86_64")) {
				path = "darwin/x86_64/";
			} else {
				throw new UnsupportedOperationException("Platform " + osName + ":" + osArch + " not supported");
			}
		} else {
			throw new UnsupportedOperationException("Platform " + osName + ":" + osArch + " not supported");
		}

		return path;
	}

}
