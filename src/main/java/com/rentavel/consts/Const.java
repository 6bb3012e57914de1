/*
 * Holds app-wide constants: server endpoint addresses, key strings, request codes, grid indices
 * and external-storage paths. Most fields are final, and those made only of literals and other
 * constants fold into compile-time constants. The url_ endpoints, Ukey, Uid, UPLOADIMAGE, PUSH_MSG
 * and isForeground are non-final statics, so any code may reassign them and every later reader
 * sees the new value. STORAGEURL, APKFILENAME and UPDATEFILE instead call Environment when the
 * class is first loaded.
 */
package com.rentavel.consts;

import android.os.Environment;

public class Const {

	public static final String xmppHost="jx.school-portal.example";
	/**
	 * The port is kept as a String, so code that needs a number must parse it.
	 */
	public static final String xmppPort="5223";
	public static final String SCHOOL = "school";
	public static final String TEACHER = "teacher";
	public static final String HOMEWORK = "homework";
	public static final String LOGIN = "login";
	public static final String BONDANDLOGIN = "bondlogin";
	
	public static  final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	public static final String fromNotify="fromNotify";
	
	public static final String URL_GETMASTERANDASSISTANT ="http://api.school-portal.example:6201/pis/rest/student/getTeacher.json";
	
	public static final String URL_NOTIFY_CONTENT = "http://api.school-portal.example:6201/pis/rest/notice/get.json";
	
	public static final String URL_HOMEWORK_CONTENT = "http://api.school-portal.example:6201/pis/rest/homework/getDetail.json";
	
	/**
	 * Ends with a slash; the endpoints built from it below append their paths with no leading
	 * slash, so dropping it would run host and path together.
	 */
	public static final String CETC_SCHOOL_HOST = "http://api.school-portal.example:6201/";
	
	/**
	 * 获取验证码
	 */
	public static final String CETC_GETCODE = "http://api.school-portal.example:6201/user/userAction_sendSMS.action";
	
	 /**
	  * Also ends with a slash, which adUrl relies on when it appends its image path.
	  */
	 public static final String CETC_SCHOOL_IMAGE_HOST="http://jx.school-portal.example/";
	 public static final String PUSH_REGISTED = "http://api.school-portal.example:6201/user/userAction_queryApnUserByUserName";
	
	public static final String AUTOLOGIN ="autologin";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String STUDENT_NAME = "studentname";
	public static final String REALNAME = "realname";
	public static final String REALPASSWORD = "realpassword";
	public static final String REMEMBER="remember";
	public static final String ISBOND = "isBond";
	public static final String AUTH="auth";
	public static final String MSG="msg";
	public static final String AXTID = "axtId";
	public static final String SCHOOLID = "schoolId";
	/**
	 * RESULT and GHRESULT are two distinct key spellings, so a lookup with one will not find a
	 * value stored under the other.
	 */
	public static final String RESULT = "operationResult";
	public static final String GHRESULT = "operateResult";
	public static final String PARENTID = "parentId";
	public static final String STUDENT_ID = "studentId";
	/**
	 * Made only of constants, so it folds at compile time into the image host followed by the
	 * advertisement path.
	 */
	public static final String adUrl =CETC_SCHOOL_IMAGE_HOST+"advertisement/year.png";
	public static final long waitAdMills=3000;
	public static final String NOTIFY_CONTENT="NOTIFY_CONTENT";
	public static final String NOTIFY_TITLE="NOTIFY_TITLE";
	public static final String NOTIFY_ID="notifyId";
	public static final String NOTIFY_FROM="notify_from";
	public static final String HOMEWORK_CONTENT="content";
	public static final String HOMEWORK_TITLE = "homework_title";
	public static final String HOMEWORK_ID = "homeworkId";
	public static final String HOMEWORK_SUBJECTNAME="subjectName";
	public static final String HOMEWORK_IMAGEFLAG = "imageFlag";
	public static final String HOMEWORK_CREATETIME="createTime";
	
	/**允许上传的最大图片 数量 **/
	public static final int IMAGE_COUNT = 6;
	
	/**
	 * Index 0 holds the first month's label, so a zero-based month number such as Calendar.MONTH
	 * indexes it directly.
	 */
	public static final String[] months = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
		"九月", "十月", "十一月", "十二月" };

	/**
	 * Eight consecutive values, 0 through 7; each must stay distinct when entries are added.
	 */
	public static final int INDEX_HOMEWORK = 0;
	public static final int INDEX_NOTIFICATION = 1;
	public static final int INDEX_ATTENDANCE = 2;
	public static final int INDEX_LOCATION = 3;
	public static final int INDEX_TRACK = 4;
	public static final int INDEX_HISTORY = 5;
	public static final int INDEX_SAFELAND = 6;
	public static final int INDEX_OTHERS = 7;
	
	
	/**
	 * Mutable static flag that starts false; any code in the process may set or read it.
	 */
	public static boolean isForeground=false;
	
	
	//login
	public static String url_login = "http://api.school-portal.example:6201/pis/rest/auth/login.json";
	//获取通知和新闻头条
	public static String url_getNotice = "http://api.school-portal.example:6201/pis/rest/notice/getList.json";
	public static String url_getHomework = "http://api.school-portal.example:6201/pis/rest/homework/getRecent.json";
	public static String Ukey = "ukey";
	public static String Uid = "uid";
	//获取出勤情况
	public static String url_getAttendance = "http://api.school-portal.example:6201/pis/rest/attendance/get.json";
	//获取作业列表
	public static String url_getHomeworkByOneday = "http://api.school-portal.example:6201/pis/rest/homework/getBySchool.json";
	//发送验证吗
	public static String url_sendVerifyCode = "http://api.school-portal.example:6201/pis/rest/auth/getVerifyCode.json";
	//学校列表
	public static String url_getSchoolList = "http://api.school-portal.example:6201/pis/rest/school/get.json";
	//绑定学生
	public static String url_bondStudent = "http://api.school-portal.example:6201/pis/rest/student/bind.json";
	//验证验证码
	public static String url_checkVerifyCode = "http://api.school-portal.example:6201/pis/rest/auth/checkVerifyCode.json";
	
	//消息
	
	public static final String RECEIVE_SCHOOLE_MESSAGE_DELETE = CETC_SCHOOL_HOST+"pis/rest/notice/remove.json";

	/**
	 * Built on CETC_SCHOOL_HOST like the delete endpoint above, so both follow any change to that
	 * host.
	 */
	public static final String ADD_SCHOOL_MESSAGE = CETC_SCHOOL_HOST+"pis/rest/notice/publish.json";
	
	//select image request result index code
	public static final int REQUEST_CODE_CAPTURE_IMAGE_ACTIVITY = 100;
	//图片大小
	public static final long REQUEST_IMAGE_SIZE = 300*1024;
	/**
	 * Must differ from REQUEST_CODE_CAPTURE_IMAGE_ACTIVITY (100) so a result handler can tell
	 * which request returned.
	 */
	public static final int REQUEST_CODE_CHOOSE_IMAGE_ACTIVITY = 101;
	//上传图片
	public static String UPLOADIMAGE = "http://jx.school-portal.example/monitor_child/upload/rest/image";
	
	/**
	 * Read from Environment once, during class initialization; later changes to external storage
	 * are not reflected here.
	 */
	public static final String STORAGEURL=Environment.getExternalStorageDirectory().getPath();
	/**
	 * Built from STORAGEURL, so it is also fixed at class load.
	 */
	public static final String APKFILENAME=STORAGEURL+"/cetcschool/parent/axtschool.apk";
	/**
	 * Refers to CLIENT_UPDATE before its declaration, which Java accepts only because the
	 * reference is qualified with Const. Since CLIENT_UPDATE is a compile-time constant, its full
	 * value is folded in, giving the update endpoint followed by ?type=1.
	 */
	public static final String DOWNLOADAPKURL=Const.CLIENT_UPDATE+"?type=1";
	/**客户端更新**/
	public static final String CLIENT_UPDATE = CETC_SCHOOL_HOST+"pis/rest/pubws/getAppUrl.json";

	/**客户端类型**/
	public static final int CLIENT_TYPE = 3;

	/**
	 * Concatenating the File from Environment uses its toString, which is its path; this file sits
	 * in the storage root, not in the subfolder that APKFILENAME uses.
	 */
	public static final String UPDATEFILE=Environment.getExternalStorageDirectory()+"/cetc_parents.apk";
	
	public static final String APKTITLE="axtschool";
	
	//反馈
	public static final String feedbackurl= CETC_SCHOOL_HOST+"pis/rest/pubws/feedback.json";
	
	//关于页面地址
		public static final String abouturl="http://loc.school-portal.example/management/aboutForAndroid.jsp";
	
	public static String PUSH_MSG = "http://api.school-portal.example:6201/pis/rest/pubws/pushMsg.json";
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String apikey = "YOUR_API_KEY";
	/**
	 * Intent extra keys; ImageChoose2 puts the image array under IMAGES and the tapped index under
	 * IMAGE_POSITION when it starts ImagePagerActivity.
	 */
	public static class Extra{
		public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
		public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
	}
	
	public static final String imageUrl = "http://api.school-portal.example:6201/industry_jxhd/";
	
}
