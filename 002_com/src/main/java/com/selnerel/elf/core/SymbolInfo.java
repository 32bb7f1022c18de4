package com.selnerel.elf.core;

import com.lorravia.DAscript.Symbol;

/**
 ** This class is a simple data structure containing basic information
 ** about a symbol.
*/

public class SymbolInfo{
	/*
	 * The optional symbol object.
	 */
	Symbol sym;

	/*
	 * Default constructor. */
	public SymbolInfo(){
		// The declaration is preset to empty, so getDeclaration never consults the missing symbol.
		this.sym = null;
		this.decl = "";
	}
	
	/**
	 * The declaration stays null here and is fetched on first use.
	 */
	public SymbolInfo(Symbol s){
		this.sym = s;
	}

	/*
	 * Get the Symbol's name.
	 * 
	 * @return name or empty string if Symbol not available
	 */
	public String getName(){
		return sym == null ? "" : this.sym.name();
	}

	/*
	 * Get the symbol's declaration.
	 * This is fetched the first time it is needed.
	 * 
	 */
	private String decl = null;
	public String getDeclaration(){
		if(decl == null){
			try{
				// Any RuntimeException, including one from a null symbol, leaves an empty
				// declaration that is kept and not retried.
				decl = this.sym.c_declaration();
			}catch(RuntimeException err){
				decl = "";
			}
		}
		return decl;
	}

	/**
	 * Get the symbol kind as defined by DAscript.
	 * 
	 * @return the kind or 0 if not loaded.
	 */
	public int getKind(){
		return sym == null ? 0 : this.sym.kind();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof SymbolInfo) {
			SymbolInfo other = (SymbolInfo) obj;
			// Two infos without a symbol count as equal.
			if (this.sym == null && other.sym == null) {
				return true;
			}
			if (this.sym == null || other.sym == null)
				return false;
			// Symbols match on name, declaration and kind; this may trigger the lazy declaration
			// fetch on both sides.
			boolean b = this.sym.name().equals(other.sym.name()) &&
					this.getDeclaration().equals(other.getDeclaration()) &&
					this.getKind() == other.getKind();
			return b;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return sym == null ? 0 : this.sym.name().hashCode();
	}
}
