/*
 * Switches the camera torch and remembers the last state it set. state is read from that field
 * rather than from the camera service, so changes made outside this object are not seen.
 */
package com.evdarix.deskclock.function

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.android.absbase.AppContext

/**
 * The flashlight: the torch of the first camera that has a flash unit.
 */
object FlashlightControl {
    private var torchOn = false

    val state: Int
        get() = if (torchOn) ConnectivityUtils.STATE_ON else ConnectivityUtils.STATE_OFF

    private fun manager() = AppContext.getContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager

    /**
     * Switches the torch; false when there is no flash or the camera is unavailable.
     */
    fun toggle(): Boolean {
        val manager = manager()
        return try {
            val cameraId = manager.cameraIdList.firstOrNull {
                // A missing characteristic gives null, which fails the == true test.
                manager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
            } ?: return false
            manager.setTorchMode(cameraId, !torchOn)
            // Flipped only after setTorchMode returns, so a thrown exception leaves the remembered
            // state unchanged.
            torchOn = !torchOn
            true
        } catch (e: CameraAccessException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
