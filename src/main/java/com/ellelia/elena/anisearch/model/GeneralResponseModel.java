/*
 * Carries a success flag held as text, plus a message string.
 */
package com.ellelia.elena.anisearch.model;

public class GeneralResponseModel {

	public String successYn;
	public String message;
}
