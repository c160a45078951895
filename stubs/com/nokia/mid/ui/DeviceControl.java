// Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The vibration motor
// and the backlight are a device's: here they do nothing.
package com.nokia.mid.ui;

public class DeviceControl
{
	public static void startVibra(int frequency, long duration) {}

	public static void setLights(int light, int level) {}
}
