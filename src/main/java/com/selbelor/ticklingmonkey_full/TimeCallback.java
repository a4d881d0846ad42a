package com.selbelor.ticklingmonkey_full;

import java.io.IOException;

//Interface for event generated.
interface TimeCallback
{
	/**
	 * Called on the thread owning TimerHandler's Handler; IOException is only printed.
	 */
	void EventGenerated() throws IOException;
}
