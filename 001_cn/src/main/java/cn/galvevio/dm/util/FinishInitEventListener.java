/*
 * Runs the injected post-startup jobs when Spring reports the context as refreshed; setJobs must
 * supply the list before that event arrives. Jobs run in list order, and a job that throws stops
 * the ones after it.
 */
package cn.galvevio.dm.util;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.List;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class FinishInitEventListener implements ApplicationListener{

	@Override
	public void onApplicationEvent(ApplicationEvent event)
	{
		if (event instanceof ContextRefreshedEvent)
		{
			ApiLogger.info("all spring bean finish init, and then do some other work");
			if (jobs == null || jobs.isEmpty())	
			{
				return;
			}
			for (AfterInitJob job : jobs)
			{
				job.process();
			}
		}

	}

	public void setJobs(List<AfterInitJob> jobs) {
		this.jobs = jobs;
	}

	private List<AfterInitJob> jobs = null;

}
