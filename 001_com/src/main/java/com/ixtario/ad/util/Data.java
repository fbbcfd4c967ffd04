package com.ixtario.ad.util;

/**
 * Holder for ad request parameters. Fields are package-private with no getters, so only code in
 * this package reads them.
 */
public final class Data {

	int apiv = 1;//API版本号
	String sig = "";//SDK的唯一标识
	String adid = "";//广告位ID

	String cip = "";//用户的IP地址	
	int dt = 1;//设备类型
	String imei = "";//android设备的imei代码
	String idfa = "";//ios设备的idfa代码
	int ost = 1;//操作系统
	String osv = "";//操作系统版本号
	String vendor = "";//手机厂商
	String model = "";//机型
	String aid = "";//Android设备的aid码
	String ua = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.75 Safari/537.36";
	int sw = 0;//屏幕宽度
	int sh = 0;//屏幕高度
	Float lo = (float)1.0;//经度
	Float la = (float)1.0;//纬度
	
	String tag = "svp_android";//标示使用程序的App的唯一标志
	int supportdeeplink = 1;
	int supportxcx = 1;

    int ispt = 0; // 运营商
    int connt = 0; // 联网类型
    String prov = ""; //省份名称
    String city = "";//城市名称
    String addr = ""; //用户地址
    int sex = 1;//性别
    String age = "";//用户年龄
    String userid = ""; // 用户id
	
	/**
	 * Every field is assigned here, so the initial values above are always replaced, and a null
	 * argument stores null rather than the default. Parameter order differs from field order:
	 * userid, connt and ispt come before ua.
	 */
	public Data(
		int apiv,
		String sig,
		String adid,
		String cip,
		int dt,
		String imei,
		String idfa,
		int ost,
		String osv,
		String vendor,
		String model,
		String aid,
		String userid,
		int connt,
		int ispt,
		String ua,
		int sw,
		int sh,
		Float lo,
		Float la, 
		String prov,
		String city,
		String addr,
		int sex,
		String age,
		String tag,
		int supportdeeplink,
		int supportxcx
	){
		this.apiv = apiv; //API版本号
		this.sig = sig; //SDK的唯一标识
		this.adid = adid;//广告位ID
		
		this.cip = cip;//用户的IP地址	
		this.dt = dt; //设备类型
		this.imei = imei;//android设备的imei代码
		this.idfa = idfa;//ios设备的idfa代码
		this.ost = ost;//操作系统
		this.osv = osv; //操作系统版本号
		this.vendor = vendor; //手机厂商
		this.model = model; //机型
		this.aid = aid; //Android设备的aid码
		this.ua = ua; //设备的ua
		this.sw = sw; //屏幕宽度
		this.sh = sh; //屏幕高度
		this.lo = lo; //经度
		this.la = la; //纬度
		
		this.prov = prov;//省份名称
		this.city = city;//城市名称
		this.addr = addr;//用户地址
		this.sex = sex; //性别
		this.age = age;//用户年龄
		this.tag = tag;//标示使用程序的App的唯一标志
	    this.supportdeeplink = supportdeeplink;
		this.supportxcx = supportxcx;

        this.connt = connt;
        this.ispt = ispt;
        this.userid = userid;
	}
	    
}
