/*
 * Carries three numbers through an Android Parcel: writeToParcel writes them as double, double,
 * float, and CREATOR reads them back in that same order, so any change to one side must be copied
 * to the other.
 */
package cn.veltanix.netmaster.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadReturn implements Parcelable {

	public double mAvgSpeedArea;	//同区县平均下载速率
	public double mAvgSpeedCn;		//同运营商平均下载速率
	public float mRatePercent;		//性能等级跑分

	/**
	 * 往Parcel容器写入必要数据
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeDouble(mAvgSpeedArea);
		dest.writeDouble(mAvgSpeedCn);
		dest.writeFloat(mRatePercent);
	}
	/**
	 * 描述容器内含对象的类型,默认写0即可
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}
	/**
	 * 还原Parcel Data顺序需要与上面witeToParcel()函数中的写入顺序保持一致
	 */
	public static final Creator<UploadReturn> CREATOR = new Creator<UploadReturn>(){
		public UploadReturn createFromParcel(Parcel in){
			// Every field is filled straight from the parcel; nothing is checked or defaulted
			// here.
			UploadReturn ur = new UploadReturn();
			ur.mAvgSpeedArea = in.readDouble();
			ur.mAvgSpeedCn = in.readDouble();
			ur.mRatePercent = in.readFloat();
			return ur;
		}

		public UploadReturn[] newArray(int size){
			return new UploadReturn[size];
		}
	};
}
