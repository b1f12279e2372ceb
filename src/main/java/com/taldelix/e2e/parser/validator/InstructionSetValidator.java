/*
 * Checks an instruction set before use: a missing name throws NullPointerException, and every
 * named instruction set is accepted, with or without an action type.
 */
package com.taldelix.e2e.parser.validator;

import com.taldelix.e2e.parser.InstructionSet;

public class InstructionSetValidator {

	
	public static boolean validate(InstructionSet instructionSet) {

		if(instructionSet.getName() == null) {
			throw new NullPointerException("You should provide a name for your instruction");
		}
		
		if(instructionSet.getActionType() == null) {
			return true;
		}
		 
		return true;
	}
}
