/*
 * Login reply parsed by Gson from JSON and passed between screens as a Parcelable. The parcel
 * carries code, message, ukey and uid directly and the Parent list as one Serializable. That is
 * why Parent and Student implement Serializable.
 */
package com.rentavel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录结果，字段名与登录接口返回的JSON一致；通过Intent从登录页传到主页
 */
public class LoginResult implements Parcelable {
	private int code;
	private String message;
	private String ukey;
	private String uid;
	/**
	 * Starts as an empty list, so getResult is non-null when the JSON has no result key.
	 */
	private ArrayList<Parent> result = new ArrayList<Parent>();

	public LoginResult() {
	}

	@SuppressWarnings("unchecked")
	protected LoginResult(Parcel in) {
		code = in.readInt();
		message = in.readString();
		ukey = in.readString();
		uid = in.readString();
		result = (ArrayList<Parent>) in.readSerializable();
	}

	public static final Creator<LoginResult> CREATOR = new Creator<LoginResult>() {
		@Override
		public LoginResult createFromParcel(Parcel in) {
			return new LoginResult(in);
		}

		@Override
		public LoginResult[] newArray(int size) {
			return new LoginResult[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(message);
		dest.writeString(ukey);
		dest.writeString(uid);
		dest.writeSerializable(result);
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getUkey() {
		return ukey;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * Returns the held list itself, so callers see and can change the same entries.
	 */
	public List<Parent> getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "LoginResult [code=" + code + ", message=" + message + ", ukey=" + ukey + ", uid=" + uid
				+ ", result=" + result + "]";
	}
}
