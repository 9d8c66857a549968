/*
 * Post-startup job: flags McqProcessor initialization as successful, then calls
 * McqManager.startReadAll, in that order.
 */
package cn.galvevio.dm.util;

import cn.galvevio.dm.processor.McqManager;
import cn.galvevio.dm.processor.McqProcessor;

public class McqAfterInitJob implements AfterInitJob {

	@Override
	public void process() {
		McqProcessor.setSystemInitSuccess();
		McqManager.startReadAll();
	}

}
