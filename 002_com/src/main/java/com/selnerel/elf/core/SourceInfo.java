package com.selnerel.elf.core;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 ** This class is a simple data structure containing basic information
 ** about a source line of code.
*/

public class SourceInfo{
	/** Function name */
	public String functionName = "";

	/** File name */
	public Path fileName = Paths.get("");

	/** Line number */
	public int lineNumber = 0;

	/** Source line */
	public String sourceLine = "";

	public SourceInfo(String funcName,String fileName,int lineNum,String srcLn){
		this.functionName = funcName;
		// Paths.get throws NullPointerException on a null name and InvalidPathException on one the
		// file system rejects.
		this.fileName = Paths.get(fileName);
		this.lineNumber = lineNum;
		this.sourceLine = srcLn;
	}

	@Override
	public boolean equals(Object o){
		if(!(o instanceof SourceInfo)){
			return false;
		}
		SourceInfo srcInfo = (SourceInfo)o;
		// Paths compare by their path text, so the same file spelled two different ways counts as
		// different.
		if(this.functionName.contentEquals(srcInfo.functionName) &&
			(this.fileName.compareTo(srcInfo.fileName) == 0) &&
			(this.lineNumber == srcInfo.lineNumber) &&
			this.sourceLine.contentEquals(srcInfo.sourceLine)){
			return true;
		}

		return false;
	}

	@Override
	public int hashCode(){
		// Hashes the same four fields that equals compares, so equal objects hash alike.
		int result = 17;
		result = 37 * result + this.functionName.hashCode();
		result = 37 * result + this.fileName.hashCode();	// hashcode for Path is based on string value of path.
		result = 37 * result + this.lineNumber;
		result = 37 * result + this.sourceLine.hashCode();
		return result;
	}
}
