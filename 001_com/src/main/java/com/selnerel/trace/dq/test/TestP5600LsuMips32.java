/*
 * Runs one parameterized test per directory found under P5600/tcl-tests/mips32/lsu and per mode in
 * ALL, with args "all" plus the mode word; each name shows index and directory.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutputSubdirs;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class TestP5600LsuMips32 extends DequerOutputSubdirs{

  public TestP5600LsuMips32(Path testDir, String id, String args){
    super(testDir,id,args);
  } 
  
  @Parameterized.Parameters(name="{index}: {0}")
  public static Iterable<Object[]> data(){
    return makeTestParameterList(Paths.get("P5600","tcl-tests","mips32","lsu"), "all", ALL);
  }
}
