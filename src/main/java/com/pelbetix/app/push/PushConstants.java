package com.pelbetix.app.push;

/**
 * 推送常量
 * 
 * <p>包含三类常量：
 * <ul>
 *   <li>厂商标识（BRAND_*）：自定义的设备厂商编码</li>
 *   <li>厂商通道业务 ID（BIZ_ID_*）</li>
 *   <li>Android Channel ID（CHANNEL_*）：Android 26+ 通知渠道</li>
 * </ul>
 */
public class PushConstants {
    
    // ==================== 设备厂商标识 ====================
    
    /** 小米品牌编码 */
    public static final int BRAND_XIAOMI = 2000;
    
    /** 华为品牌编码 */
    public static final int BRAND_HUAWEI = 2001;
    
    /** 魅族品牌编码 */
    public static final int BRAND_MEIZU = 2003;
    
    /** OPPO 品牌编码 */
    public static final int BRAND_OPPO = 2004;
    
    /** vivo 品牌编码 */
    public static final int BRAND_VIVO = 2005;
    
    /** 荣耀品牌编码 */
    public static final int BRAND_HONOR = 2006;
    
    // ==================== 厂商通道业务 ID ====================
    
    /** 小米通道业务ID */
    public static final int BIZ_ID_XIAOMI = 33861;
    
    /** 华为通道业务ID */
    public static final int BIZ_ID_HUAWEI = 33863;
    
    /** 魅族通道业务ID */
    public static final int BIZ_ID_MEIZU = 33864;
    
    /** vivo通道业务ID */
    public static final int BIZ_ID_VIVO = 33865;
    
    /** OPPO通道业务ID */
    public static final int BIZ_ID_OPPO = 33866;
    
    /** 荣耀通道业务ID */
    public static final int BIZ_ID_HONOR = 33867;
    
    // ==================== Android 通知 Channel ====================
    
    /** 私信离线推送渠道 ID
     * 用于 Android 8.0+ 的通知渠道
     */
    public static final String IM_CHANNEL_ID = "duobao_im";
}
