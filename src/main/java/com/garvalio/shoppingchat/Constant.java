/*
 * Gathers the app's shared constants: chat-type codes, ignore-time choices, notice bounds,
 * broadcast action names, preference file names and keys, and server request paths. The request
 * paths carry no scheme or host; IP holds that prefix. Broadcast names and preference keys are
 * matched by exact string, so changing a value here stops matching stored data or receivers that
 * still use the old text.
 */
package com.garvalio.shoppingchat;

/**
 * 定义constant
 */
public class Constant {

    /**
     * The two chat kinds differ only by these ints, so any further kind needs a value other than 1
     * and 2.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;

    public static final String ACCOUNT_REMOVED = "account_removed";

    public static final String GROUP_USERNAME = "item_groups";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

    /**
     * These three strings are the ignore-time choices; "all" matches the fallback that
     * DefaultHXSDKModel.getSettingMsgIgnoreTime returns when nothing is stored, so a stored time
     * compares equal to one of these.
     */
    public static final String MESSAGE_IGNORE_ALL = "all";
    public static final String MESSAGE_IGNORE_DAY = "day";
    public static final String MESSAGE_IGNORE_NIGHT = "night";

    /**
     * Only the values 8 and 22 are defined here, with BEGIN below END; whether the bounds are
     * inclusive is up to the code that reads them.
     */
    public static final int NOTICE_TIME_BEGIN = 8;
    public static final int NOTICE_TIME_END = 22;

    /**
     * 核心调用指定链接广播更新数据
     */
    // 名片：Member/Index/index
    public static final String GETUSERID = "Member/Index/index";
    // 它人名片：Member/Index/memberinfo
    public static final String GETOTHERUSERID = "Member/Index/memberinfo";
    /**
     * A sender and its receiver must use the same constant, since a string that differs by one
     * character matches no receiver.
     */
    public static final String BROADCAST_UPDATE_MESSAGE = "updateMessageList";
    public static final String BROADCAST_UPDATE_FRIEND = "updateFriendList";
    public static final String BROADCAST_UPDATE_COLLECT = "updateCollect";// 更新收藏
    //就更新群分享的购物状态
    public static final String UPDATE_SHOPPINGSTATE = "Member/Group/isbuy";
    /**
     * UPDATE_SHOPPINGSTATE is a server path, while BROADCAST_UPDATE_STATE is an action name, so
     * the two are not interchangeable even though both concern shopping state.
     */
    public static final String BROADCAST_UPDATE_STATE = "updateShoppingState";

    // 我的收藏：Member/Group/mycollect
    public static final String MYCOLLECT = "Member/Group/mycollect";

    /**
     * SP
     */
    // 搜索列表
    public static final String SP_SEARCH = "searchList";
    // 商品热门推荐，品牌热门推荐，猜你喜欢、好友聊天热门推荐
    public static final String SP_HOME = "homeData";
    // 文件名
    public static final String FILE_NAME = "shoppingChat";
    /**
     * FILE_NAME and APP_SP hold the same string, so wherever either is passed as a preferences
     * file name, both reach the same file.
     */
    public static final String APP_SP = "shoppingChat";

    /**
     * SP_FIRST_FRIEND and SP_FIRST_MESSAGE are keys within a preferences file, not file names, and
     * must stay distinct from each other and from the other SP_ keys.
     */
    public static final String SP_FIRST_FRIEND = "firstFriend";
    public static final String SP_FIRST_MESSAGE = "firstMessage";
    public static final String BROADCAST_LOGIN_RESULT = "loginResult";

    /**
     * IP ends in a slash, and every path constant below starts without one, so IP + LOGIN joins
     * with exactly one slash between index.php and Home/login/index. CODE and SENDCODE hold the
     * same path, so either yields the same request.
     */
    public static final String IP = "https://app.shop-api.example/index.php/";


    // 官网
    public static final String HOME = "Home/index/index";
    // 登录
    public static final String LOGIN = "Home/login/index";
    // 用户注册：Home/Register/index
    public static final String REGISTER = "Home/Register/index";
    // 忘记密码：Home/login/findPwd
    public static final String FORGETPWD = "Home/login/findPwd";
    // 商品详情：Home/Index/goodsInfo
    public static final String GOODS_DETAIL = "Home/Index/goodsInfo";
    // 获取验证码
    public static final String CODE = "Home/Register/sendCode";
    //修改密码
    public static final String EDITPWD = "Member/Index/editPwd";
    //修改用户资料
    public static final String AMENDDATA = "Member/Index/editInfo";
    //修改用户头像
    public static final String EDITLOGO = "Member/Index/editLogo";
    //绑定手机号码
    public static final String BINDMOBILE = "Member/Index/bindMobile";
    //绑定邮箱
    public static final String BINDEMAIL = "Member/Index/bindEmail";
    // 获取验证码
    public static final String SENDCODE = "Home/Register/sendCode";
    //加入群组：Member/Group/joinGroup
    public static final String JOIN_GROUP = "Member/Group/joinGroup";
    //退出群组：Member/Group/quitGroup
    public static final String GROUP_EXIT = "Member/Group/quitGroup";
    //群组成员：Member/Group/memberGroup
    public static final String GROUP_MEMBER = "Member/Group/memberGroup";
    //群组详情：Member/Group/groupInfo
    public static final String GROUP_DETAIL = "Member/Group/groupInfo";
    //通过环信ID群组详情：
    public static final String GROUP_DETAIL_BYHX = "Member/Group/groupInfohx";
    //收藏：Member/Friend/addCollect
    public static final String ADDCOLLECT = "Member/Friend/addCollect";
    //取消收藏：Member/Friend/delCollect
    public static final String DELCOLLECT = "Member/Friend/delCollect";
    //批量取消收藏：Member/Group/delCollects
    public static final String DELCOLLECTS = "Member/Group/delCollects";
    //好友列表
    public static final String FRIEND_LIST = "Member/Group/index";
    //添加关注:
    public static final String CARES = "Member/Friend/addCares";
    //取消关注
    public static final String REMOVECARES = "Member/Friend/delCares";
    //添加黑名单:
    public static final String BLACKLIST = "Member/Friend/addBlacklist";
    //取消黑名单:
    public static final String CANCLEBLACKLIST = "Member/Friend/delBlacklist";
    //意见反馈:
    public static final String FEEDBACK = "Member/Index/feedback";

    /**
     * 首页
     */
    // 商品列表
    public static final String GOODS_LIST = "Home/Index/goods";
    // 分类
    public static final String CATEGORY_LIST = "Home/Index/category";
    // 商品热门推荐：Home/Index/goodsHot
    public static final String GOODSHOT = "Home/Index/goodsHot";
    // 品牌热门推荐：Home/Index/categoryHot
    public static final String CATEGORYHOT = "Home/Index/categoryHot";

    /**
     * 特殊字段的命名约定
     */
    // 头像：headPic
    public static final String SP_HEADPIC = "headPic";
    // 昵称：nickname
    public static final String SP_NICKNAME = "nickname";
    // 用户Id：userId
    public static final String SP_USERID = "userId";
    // 用户名：username
    public static final String SP_USERNAME = "username";
    // 密码：password
    public static final String SP_PWD = "password";
    // 判断是否第一次运行返回
    public static final String SP_IsFirst = "isFirst";
}
