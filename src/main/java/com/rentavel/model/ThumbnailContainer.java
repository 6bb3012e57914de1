/*
 * Keeps one static list of selected image paths together with a literal "add" entry standing for
 * the add-more slot. The list starts with only that entry when the eagerly built singleton is
 * constructed. add and addAll drop the entry once the count reaches Const.IMAGE_COUNT, and each
 * remove, clear and setSelectImage puts it back, so allowAdd and getAllowAddSize read spare room
 * from its presence. Readers get either the live list or a new copy: reversed, with the plus moved
 * last, or as upload paths without it.
 */
package com.rentavel.model;

import android.util.Log;

import com.rentavel.consts.Const;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

/**
 * 照片容器 ，单例模式
 *
 */

public class ThumbnailContainer {
	// 存放文件路径,选中的照片
	private static ArrayList<String> selectImage ;

	private static ThumbnailContainer instance = new ThumbnailContainer();

	private ThumbnailContainer() {	
		selectImage = new ArrayList<String>(Const.IMAGE_COUNT);
		selectImage.add("add");
	}

	public static ThumbnailContainer getInstance() {
		return instance;
	}

	/**
	 * Returns the live list, so edits made through it bypass the synchronized methods.
	 */
	public static ArrayList<String> getSelectImage() {
		return selectImage;
	}
	
	public static void setSelectImage(ArrayList<String> listPath) {
		// copied first, as listPath may be selectImage itself; its own plus is not kept twice
		ArrayList<String> paths = new ArrayList<String>(listPath);
		paths.remove("add");
		selectImage.clear();
		selectImage.add("add");
		selectImage.addAll(paths);
	}
	/**
	 *获取倒叙的选中的图片列表集合 
	 */
	public ArrayList<String> getAntitoneSelectImage() {
		ArrayList<String> antitoneImageList = new ArrayList<String>();
		// The plus is included, so ["add","a","b"] becomes ["b","a","add"].
		for (int i = getSelectImage().size()-1; i >=0; i--) {
			antitoneImageList.add(selectImage.get(i));
		}
		return antitoneImageList;
	}

	/**
	 *返回的一个数组，加号，放在最后 
	 */
	public String[] getSelectImages() {
		// The array is the same length as the list. Paths keep their order and the plus, if
		// present, goes last: ["add","a","b"] becomes ["a","b","add"].
		String[] paths = new String[selectImage.size()];
		int index = 0;
		String add = null;
		for(int i=0;i<selectImage.size();i++){
			if(selectImage.get(i).equals("add")){
				add = "add";
			}else{
				paths[index] = selectImage.get(i);
				index++;
			}
		}
		if(add!=null){
			paths[index] = "add";
		}
		return paths;
	}
	
	public ArrayList<String> getSelectImagesUpload() {
		ArrayList<String> paths = new ArrayList<String>();
		for(int i=0;i<selectImage.size();i++){
			String path = selectImage.get(i);
			if(!path.equals("add")){
				//通过这个路径去获得文件
				paths.add(ImageDownloader.Scheme.FILE.crop(path));
			}
		}
		return paths;
	}
	
	/**
	 * 添加一张照片
	 */
	public synchronized void add( String path) {
		if (path == null) {
			Log.i("MyInfo", "抛出异常，获取到的图片路径为空");
		} else if (selectImage.size() == Const.IMAGE_COUNT) {
			if (selectImage.contains("add")) {
				selectImage.remove("add");
				selectImage.add(path);
			}
		} else {
			selectImage.add(path);
		}
	}

	/**
	 * 添加多张照片
	 */
	public synchronized void addAll( ArrayList<String> pathList) {
		// A null or empty list changes nothing. At capacity, only the first path takes the plus's
		// place.
		if(pathList==null||pathList.size()==0){
			
		}else if (selectImage.size() == Const.IMAGE_COUNT) {
			if (selectImage.contains("add")) {
				selectImage.remove("add");
				selectImage.add(pathList.get(0));
			}
		}else if ((selectImage.size()+pathList.size())>Const.IMAGE_COUNT) {
			if (selectImage.contains("add")) {
				selectImage.remove("add");
			}
			selectImage.addAll(pathList);
		}else {
			selectImage.addAll(pathList);
		}

	}

	/**
	 * Counts only real paths: ["add","a","b"] gives 2.
	 */
	public int validSize() {
		if (selectImage.contains("add")) {
			return selectImage.size() - 1;
		} else {
			return selectImage.size();
		}
	}


	/**
	 * 根据项目位置删除图片
	 */
	public synchronized void remove( int position) {
		 
		// position must be in range. The plus entry is never removed here, and as in
		// remove(String), the plus is restored afterwards if it is missing.
		if (!selectImage.get(position).equals("add")) {
			selectImage.remove(position);
		}
		if (!selectImage.contains("add")) {
			selectImage.add("add");
		}

	}

	/**
	 * 根据图片路径删除图片
	 */
	public synchronized void remove( String path) {
		//删除的不是加号才可以执行
		if (!path.equals("add")) {
			//选中的图片存在才删除
			if(selectImage.contains(path)){
				selectImage.remove(path);
			}
			
		}
		
		if (!selectImage.contains("add")) {
			selectImage.add("add");
		}
	}

	
	
	/**
	 * 清空图片
	 */
	public synchronized void clear() {
		selectImage.clear();
		selectImage.add("add");
	}
	
	/**
	 * 允许添加图片
	 */
	public static boolean allowAdd() {
		return selectImage.contains("add");
	}
	
	/**
	 * 得到还可以添加的图片数量
	 * @return 
	 */
	public Integer getAllowAddSize() {
		Integer size = 0;
		if(allowAdd()){
			// The plus takes one slot, hence the +1. With the plus and two paths, size is 3 and
			// the result is IMAGE_COUNT - 2.
			size = Const.IMAGE_COUNT-selectImage.size()+1;
		}	
		return size;	
	}
	
	/**
	 * 删除指定图片，如果加号不存在，先在最前面添加加号
	 * @param path
	 */
	public synchronized void removeF(String path) {
		// Here the plus goes to index 0, while remove(String) appends it. remove(Object) drops
		// only the first matching path.
		if (!getSelectImage().contains("add")) {
			selectImage.add(0,"add");
		}
		selectImage.remove(path);
	}





}
