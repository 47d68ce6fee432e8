/*
 * Part of the feeder stand-in (FeederDevice): Robolectric's BluetoothGatt shadow, with the app's
 * characteristic and descriptor writes handed on to the feeder the connection leads to, and with a
 * disconnect reported back as a phone does, later and only to a client not yet closed (the stock
 * shadow reports it at once, inside the app's own disconnect). Registered in robolectric.properties.
 */
package com.syravan.feeder.stub.feeder;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class FeederGattShadow extends ShadowBluetoothGatt {
	@RealObject
	private BluetoothGatt gatt;
	/** Set when the connection was made to the feeder. */
	FeederDevice feeder;

	@Implementation
	@Override
	protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		boolean written = super.writeCharacteristic(characteristic);
		if (written && feeder != null) {
			feeder.written(gatt, characteristic.getValue().clone());
		}
		return written;
	}

	@Implementation
	@Override
	protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
		boolean written = super.writeDescriptor(descriptor);
		if (written && feeder != null) {
			feeder.descriptorWritten(gatt, descriptor);
		}
		return written;
	}

	@Implementation
	@Override
	protected void disconnect() {
		super.disconnect();
		if (feeder != null) {
			feeder.disconnected(gatt);
		}
	}
}
