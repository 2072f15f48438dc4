/*
 * Turns Android location events into calls on the smaller LocationCallback interface. Each event
 * reads the one static callback at the moment it arrives, so whatever callback is held then gets
 * the event. Network fixes are routed apart from all other fixes. Status changes are logged to
 * logcat even when no callback is held.
 */
package com.honeywell.mobile.platform.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

public final class LocationUtils
{
    private static float minDistance = 50;
    /**
     * The one callback shared by every MyLocationListener instance; while it is null, location
     * fixes are dropped and status changes are only logged.
     */
    private static LocationCallback listener;

    private static class MyLocationListener implements LocationListener
    {
        @Override
        public void onLocationChanged(Location location)
        {
            if(listener != null)
            {
                // Network fixes go to onNetworkLocation; GPS fixes and fixes from any other
                // provider name both go to onGpsLocation.
                switch (location.getProvider())
                {
                    case LocationManager.NETWORK_PROVIDER:
                        listener.onNetworkLocation(location);
                        break;
                    case LocationManager.GPS_PROVIDER:
                        listener.onGpsLocation(location);
                        break;
                    default:
                        listener.onGpsLocation(location);
                        break;
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            if(listener != null)
            {
                // The provider name, status code and extras are passed on unchanged.
                listener.onStatusChanged(provider, status, extras);
            }
            // The log lines say GPS whichever provider name was passed in; unknown status codes
            // log nothing.
            switch (status)
            {
                case LocationProvider.OUT_OF_SERVICE:
                    Log.d("LocationUtils", "The current GPS status is out of service");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.d("LocationUtils", "The current GPS status is temporarily unavailable");
                    break;
                case LocationProvider.AVAILABLE:
                    Log.d("LocationUtils", "The current GPS status is available");
                    break;
                default:
                    break;
            }
        }

        /**
         * Enable and disable events are not passed on to the callback.
         */
        @Override
        public void onProviderEnabled(String provider)
        {

        }

        @Override
        public void onProviderDisabled(String provider)
        {

        }
    }

    public interface LocationCallback
    {
        void onNetworkLocation(Location location);

        void onGpsLocation(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }
}
