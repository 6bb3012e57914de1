/*
 * Uploads the images at the given local paths one at a time for a notice and, when all succeed,
 * lets the activity send it. Each path is compressed to a temporary file and uploaded, and its
 * ImageVerification is added to the result. The loop stops at the first upload that returns null
 * or a nonzero operation result. onPostExecute appends successful upload names to the activity's
 * static imageNames. It then either clears thumbnails, calls tryAssignNotice and deletes the
 * temporary directory, or shows a toast, resets imageNames and clears thumbnails.
 */
package com.rentavel.task;

import android.os.AsyncTask;
import android.util.Log;

import com.rentavel.activity.SendMessageActivity;
import com.rentavel.consts.Const;
import com.rentavel.model.ImageVerification;
import com.rentavel.model.ThumbnailContainer;
import com.rentavel.utils.BitmapUtils;
import com.rentavel.utils.IOUtils;
import com.rentavel.utils.ImageManager;
import com.rentavel.utils.ProgressUtil;

import java.util.ArrayList;

public class UploadNoticeImagesTask extends AsyncTask<ArrayList<String>, Void, ArrayList<ImageVerification>> {

	private SendMessageActivity sendMessageActivity;
	
	
	public UploadNoticeImagesTask(SendMessageActivity sendMessageActivity) {
		this.sendMessageActivity = sendMessageActivity;
	}
	
	@Override
	protected ArrayList<ImageVerification> doInBackground(ArrayList<String>... pathLists) {
		ArrayList<String> pathList = pathLists[0];
		ArrayList<ImageVerification> reqImageVerificationList = new ArrayList<ImageVerification>(pathList.size());
		
		for(int i = 0; i < pathList.size(); i++) {
			//先将图片进行解码并压缩，以减少内存
			Log.e("MyInfo", "压缩之前的单张图片路径：---" + pathList.get(i));
			String tmpPath = BitmapUtils.compressBmpToFile(pathList.get(i));
			ImageVerification imageVerification = ImageManager.uploadImg(Const.UPLOADIMAGE, tmpPath, null);
			// A null reply gets a placeholder entry built from the local path, and no further
			// paths are tried.
			if (imageVerification == null) {
				//发送失败
				reqImageVerificationList.add(new ImageVerification(0, "shibai", pathList.get(i)));
				break;
			}
			reqImageVerificationList.add(imageVerification);
			// Zero counts as success; any other value ends the loop, so later paths are never
			// uploaded.
			if (imageVerification.getOperationResult() != 0) {
				break;
			}
		}
		return reqImageVerificationList;
	}

	@Override
	protected void onPostExecute(ArrayList<ImageVerification> result) {
		Log.i("MyInfo", "=========================================================result=" + result);
		
		ArrayList<String> uploadFailedList = new ArrayList<String>();
		if (result != null) {
			// Entries are in upload order, so successes before the first nonzero entry are
			// appended before the break.
			for (int j=0;j<result.size();j++) {
				if (result.get(j).getOperationResult() != 0) {
					uploadFailedList.add(result.get(0).getNativePath());
					break;
				} else if (result.get(j).getOperationResult() == 0) {
					// Each name is added with a leading comma, so if imageNames starts empty, two
					// successes named a and b give ",a,b".
					SendMessageActivity.imageNames += "," +result.get(j).getUpImgName();
				}
			}
			// An empty failure list means every returned entry had an operation result of 0.
			if (uploadFailedList == null || uploadFailedList.size() == 0) {
				ProgressUtil.hide();
				//上传完成后清空
				ThumbnailContainer.getInstance().clear();
				sendMessageActivity.tryAssignNotice();
				//发送完成后物理删除本地图片
				IOUtils.clearDir(IOUtils.tmpPath);
			} else {
				sendMessageActivity.toastHint("图片上传失败，请重新上传！");
				// Discards the names collected from this batch's successful uploads.
				SendMessageActivity.imageNames = "";
				ThumbnailContainer.getInstance().clear();
			}
		} else {
			sendMessageActivity.toastHint("返回数据出错，请与系统管理员联系");
		}
	}
}
