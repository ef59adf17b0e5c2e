// Stand-in: declares android.graphics.Bitmap as a parcelable so that aidl can build IWoyouService.
package android.graphics;
parcelable Bitmap;
