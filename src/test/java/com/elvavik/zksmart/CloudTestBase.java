package com.elvavik.zksmart;

import org.junit.After;
import org.junit.Before;

import standin.CloudStandIn;

/** Tests that run against the cloud stand-in: it is started before each test and stopped after it. */
public abstract class CloudTestBase {
	protected CloudStandIn cloud;

	@Before
	public void startCloud() throws Exception {
		cloud = Cloud.start();
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}
}
