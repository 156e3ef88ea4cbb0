package com.elvavik.zksmart;

import com.google.gson.JsonObject;

import java.io.IOException;

import standin.CloudStandIn;

/** Starts the cloud stand-in where the address settings point the app (127.0.0.1, HTTP 80, relay 25001). */
final class Cloud {
	private Cloud() {
	}

	static CloudStandIn start() throws IOException {
		return CloudStandIn.start(System.getProperty("standin.dir") + "/cloud.json", 80, 25001);
	}

	/** Makes this phone the seeded member with that id, as if it had registered before. */
	static void registerPhone(CloudStandIn cloud, int memberId) {
		synchronized (cloud.state()) {
			for (com.google.gson.JsonElement m : cloud.state().getAsJsonArray("members")) {
				JsonObject member = m.getAsJsonObject();
				if (member.get("id").getAsInt() == memberId) {
					member.addProperty("phonemac", Zksmart.zksmart.getPhoneMac());
				}
			}
		}
	}
}
