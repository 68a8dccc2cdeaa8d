/*
 * Holds the outcome of a data request: a header whose success flag starts false, and a list of
 * typed error messages that addError() appends to in call order.
 */
package nz.co.c3.c3mobile.model;

import java.util.ArrayList;

public class GetDataResult {
	public Header header;
	
	public ArrayList<Error> errors;
	
	public GetDataResult() {
		this.header = new Header();
		this.errors = new ArrayList<Error>();
	}
	
	public class Header {
		public boolean success;
		
		public Header() {
			success = false;
		}
	}
	
	public class Error {
		public String errorType;
		public String message;
		
		public Error() {
			errorType = "";
			message = "";
		}
	}
	
	public void addError(String errorType, String message) {
		Error error = new Error();
		error.errorType = errorType;
		error.message = message;
		errors.add(error);
	}
}
