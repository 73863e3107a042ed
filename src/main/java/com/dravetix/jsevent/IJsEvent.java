/*
 * Single entry point that each JsEventFactory product implements; Execute performs the request.
 */
package com.dravetix.jsevent;

public interface IJsEvent {
	void Execute();
}
