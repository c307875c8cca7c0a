/*
 * Receives one start, then progress updates, then one completion.
 */
package com.fendenor.idocleaner.boost.process.scan;

import java.util.List;

public interface ScanListener {
	void onStart();
	
	void onComplete(List<RunningApp> apps);
	
	void onProgress(List<RunningApp> appsSoFar, int percent);
}
