/*
 * Lock state of a card; Account derives the first two values from its state field.
 */
package com.brameza.ocsp.models;

public enum CardStatus {
	Unlocked, Locked, Unknown
}
