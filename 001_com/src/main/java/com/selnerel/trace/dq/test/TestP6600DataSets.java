/*
 * Runs a parameterized test for every test case directory under P6600 in each of the four output
 * modes; names show the index, the directory and the quoted id.
 */
package com.selnerel.trace.dq.test;

import com.selnerel.trace.dq.test.util.DequerOutputSubdirs;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class TestP6600DataSets extends DequerOutputSubdirs{

  public TestP6600DataSets(Path testDir, String id, String args){
    super(testDir,id,args);
  } 
  
  @Parameterized.Parameters(name="{index}: {0}(''{1}'')")
  public static Iterable<Object[]> data(){
    return makeTestParameterList(Paths.get("P6600"), "all", ALL);
  }
}
