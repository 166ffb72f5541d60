// Stand-in for FastBle's BleManager (FastBle is not served by any registry): connect, notify, read, write in 20-byte pieces over android.bluetooth.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    private static final int PIECE_SIZE = 20;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    /** Open connections by MAC address. */
    private final Map<String, Connection> connections = new HashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** A new application starts with no connections. */
    public void init(Application app) {
        context = app;
        connections.clear();
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    public boolean isSupportBle() {
        return bluetoothAdapter != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public BleDevice convertBleDevice(ScanResult scanResult) {
        return new BleDevice(scanResult.getDevice());
    }

    /** Connects, discovers the services, then calls onConnectSuccess. */
    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        // Unlike FastBle's connect, which returns the BluetoothGatt, this stub returns nothing;
        // the caller gets the gatt only through onConnectSuccess or getBluetoothGatt.
        callback.onStartConnect();
        Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        connection.gatt = bleDevice.getDevice().connectGatt(context, false, connection, BluetoothDevice.TRANSPORT_LE);
        if (connection.gatt == null) {
            connections.remove(bleDevice.getMac());
            callback.onConnectFail(bleDevice, new BleException("connectGatt failed"));
        }
    }

    public boolean isConnected(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return connection != null && connection.connected;
    }

    /** The connection is dropped at once; onDisConnected(true, ...) follows if it was connected. */
    public void disconnect(BleDevice bleDevice) {
        final Connection connection = bleDevice == null ? null : connections.remove(bleDevice.getMac());
        if (connection == null) {
            return;
        }
        connection.active = true;
        connection.gatt.disconnect();
        post(new Runnable() {
            @Override
            public void run() {
                connection.lost(BluetoothGatt.GATT_SUCCESS);
            }
        });
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            disconnect(connection.device);
        }
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return connection == null ? null : connection.gatt;
    }

    /** Enables notification and writes the CCCD; each notification then reaches onCharacteristicChanged. */
    public void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid, BleNotifyCallback callback) {
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = find(connection, serviceUuid, characteristicUuid);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CCCD);
        if (descriptor == null || !connection.gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(new BleException("notify characteristic not available"));
            return;
        }
        connection.notifyCallbacks.put(characteristic.getUuid(), callback);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!connection.gatt.writeDescriptor(descriptor)) {
            connection.notifyCallbacks.remove(characteristic.getUuid());
            callback.onNotifyFailure(new BleException("descriptor write failed"));
        }
    }

    public void stopNotify(BleDevice bleDevice, String serviceUuid, String characteristicUuid) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = find(connection, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return;
        }
        connection.notifyCallbacks.remove(characteristic.getUuid());
        connection.gatt.setCharacteristicNotification(characteristic, false);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            connection.gatt.writeDescriptor(descriptor);
        }
    }

    /** Writes data in 20-byte pieces, each after the previous one is acknowledged; writes queue per connection. */
    public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data, BleWriteCallback callback) {
        // This stub has only this write overload and always splits into 20-byte pieces, each sent
        // after the previous one is acknowledged. FastBle also has overloads that control
        // splitting, send order and the interval between pieces. This stub also does not check
        // data before splitting, while FastBle reports a null array through onWriteFailure.
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = find(connection, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            callback.onWriteFailure(new BleException("write characteristic not available"));
            return;
        }
        WriteJob job = new WriteJob(characteristic, callback);
        for (int i = 0; i < data.length; i += PIECE_SIZE) {
            job.pieces.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + PIECE_SIZE)));
        }
        connection.writes.add(job);
        if (connection.writes.size() == 1) {
            connection.writeNextPiece();
        }
    }

    public void read(BleDevice bleDevice, String serviceUuid, String characteristicUuid, BleReadCallback callback) {
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = find(connection, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            callback.onReadFailure(new BleException("read characteristic not available"));
            return;
        }
        connection.readCallback = callback;
        if (!connection.gatt.readCharacteristic(characteristic)) {
            callback.onReadFailure(new BleException("read failed"));
        }
    }

    private static BluetoothGattCharacteristic find(Connection connection, String serviceUuid, String characteristicUuid) {
        if (connection == null || !connection.connected) {
            return null;
        }
        BluetoothGattService service = connection.gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static class WriteJob {
        final BluetoothGattCharacteristic characteristic;
        final BleWriteCallback callback;
        final List<byte[]> pieces = new ArrayList<>();
        int sent;

        WriteJob(BluetoothGattCharacteristic characteristic, BleWriteCallback callback) {
            this.characteristic = characteristic;
            this.callback = callback;
        }
    }

    /** One link: the gatt callback of this connection, handing every event to the FastBle callbacks on the main thread. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final LinkedList<WriteJob> writes = new LinkedList<>();
        BleReadCallback readCallback;
        BluetoothGatt gatt;
        boolean connected;
        boolean active;
        boolean closed;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        /** Ends the link once: closes the gatt and tells the caller. */
        void lost(int status) {
            if (closed) {
                return;
            }
            closed = true;
            if (connections.get(device.getMac()) == this) {
                connections.remove(device.getMac());
            }
            gatt.close();
            if (connected) {
                connected = false;
                callback.onDisConnected(active, device, gatt, status);
            } else if (!active) {
                callback.onConnectFail(device, new BleException("connection failed, status " + status));
            }
        }

        void writeNextPiece() {
            WriteJob job = writes.peek();
            if (job == null) {
                return;
            }
            job.characteristic.setValue(job.pieces.get(job.sent));
            job.sent++;
            if (!gatt.writeCharacteristic(job.characteristic)) {
                writes.poll();
                job.callback.onWriteFailure(new BleException("write failed"));
                writeNextPiece();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, final int status, final int newState) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (closed) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        if (!gatt.discoverServices()) {
                            gatt.disconnect();
                            lost(BluetoothGatt.GATT_FAILURE);
                        }
                    } else {
                        lost(status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, final int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (closed) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connected = true;
                        callback.onConnectSuccess(device, gatt, status);
                    } else {
                        gatt.disconnect();
                        lost(status);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyCallback notifyCallback = notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
                    if (closed || notifyCallback == null) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        notifyCallback.onNotifySuccess();
                    } else {
                        notifyCallback.onNotifyFailure(new BleException("descriptor write status " + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            changed(characteristic.getUuid(), characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic.getUuid(), value);
        }

        private void changed(final UUID uuid, byte[] value) {
            final byte[] data = value.clone();
            post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyCallback notifyCallback = notifyCallbacks.get(uuid);
                    if (!closed && notifyCallback != null) {
                        notifyCallback.onCharacteristicChanged(data);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    WriteJob job = writes.peek();
                    if (closed || job == null) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        writes.poll();
                        job.callback.onWriteFailure(new BleException("write status " + status));
                    } else {
                        job.callback.onWriteSuccess(job.sent, job.pieces.size(), job.pieces.get(job.sent - 1));
                        if (job.sent < job.pieces.size()) {
                            writeNextPiece();
                            return;
                        }
                        writes.poll();
                    }
                    writeNextPiece();
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            final byte[] data = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
            post(new Runnable() {
                @Override
                public void run() {
                    BleReadCallback read = readCallback;
                    if (closed || read == null) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        read.onReadSuccess(data);
                    } else {
                        read.onReadFailure(new BleException("read status " + status));
                    }
                }
            });
        }
    }
}
