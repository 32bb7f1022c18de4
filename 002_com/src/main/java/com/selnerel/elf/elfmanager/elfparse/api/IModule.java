package com.selnerel.elf.elfmanager.elfparse.api;

/**
 * A module (object or compilation unit) of an ELF file that owns functions.
 */
public interface IModule {

}
