package com.elvavik.zksmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.example.rak415_scan_config.RAK415_Scan_Config;

import org.junit.Test;

import java.net.DatagramSocket;
import java.util.Arrays;

import standin.GatewayStandIn;

/** RAK415_Scan_Config finds the module stand-in and reads its version over UDP 55555. */
public class Rak415Test {

	@Test
	public void scanAndVersion() throws Exception {
		GatewayStandIn gw = GatewayStandIn.start("ACCF23000009", "123456", Integer.getInteger("zksmart.module.port"), 25000, 55555);
		try {
			// first calls while another socket holds the source port 55556: nothing found, no throw
			try (DatagramSocket busy = new DatagramSocket(55556)) {
				assertArrayEquals(new byte[43], RAK415_Scan_Config.Scan("127.0.0.1")[0]);
				assertEquals("", RAK415_Scan_Config.Get_Version("127.0.0.1"));
			}
			byte[][] found = RAK415_Scan_Config.Scan("127.0.0.1");
			assertArrayEquals(new byte[] { 127, 0, 0, 1 }, Arrays.copyOfRange(found[0], 32, 36));
			assertArrayEquals(new byte[] { (byte) 0xAC, (byte) 0xCF, 0x23, 0, 0, 9 }, Arrays.copyOfRange(found[0], 36, 42));
			assertArrayEquals(new byte[43], found[1]); // the 5 answers of one module make one row
			assertEquals(GatewayStandIn.VERSION, RAK415_Scan_Config.Get_Version("127.0.0.1"));
		} finally {
			gw.stop();
		}
	}
}
