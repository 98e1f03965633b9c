package com.ai.bss.terminal.utils;

import com.ai.bss.terminal.event.model.EventPosition;
import com.ai.bss.terminal.model.TerminalPosition;

public class EventPositionToTerminalPositionUtil {

	/**
	 * Copies the event's position onto the given terminal position and returns that same instance.
	 */
	public static TerminalPosition EventPositionToTerminalPosition(TerminalPosition terminalPosition,
			EventPosition eventPosition) {
		// Only latitude and longitude are copied; every other field of the terminal position keeps
		// its value.
		terminalPosition.setLatitude(eventPosition.getLatitude());
		terminalPosition.setLongitude(eventPosition.getLongitude());
		return terminalPosition;
	}
}
