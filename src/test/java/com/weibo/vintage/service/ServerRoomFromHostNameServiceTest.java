package com.weibo.vintage.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The server room is the host name's fourth "-" part, when it is one of the available rooms.
 */
public class ServerRoomFromHostNameServiceTest {

	@Test
	public void roomComesFromTheHostNameWhenItIsAvailable() throws Exception {
		// "tc" is the fourth "-" part and is one of "tc,yf".
		assertEquals("tc", room("10-75-12-tc-api01", "tc,yf"));
		// "bx" is the fourth part but not an available room, so no room.
		assertNull(room("10-75-12-bx-api01", "tc,yf"));
		// A name with no "-" parts gives null rather than an exception.
		assertNull(room("api01", "tc,yf"));
	}

	private static String room(final String hostName, String rooms) throws Exception {
		// The fixed host name keeps the result independent of the machine running the test.
		ServerRoomFromHostNameService service = new ServerRoomFromHostNameService() {
			@Override
			protected String getHostName() {
				return hostName;
			}
		};
		service.setAvailableServerRooms(rooms);
		service.afterPropertiesSet();
		return service.getServerRoom();
	}
}
