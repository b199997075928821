package com.dy.aikexue.csdk.api;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.anno.Get;
import com.aldeza.obs.retrofit.anno.JsonBody;
import com.aldeza.obs.retrofit.anno.Param;
import com.aldeza.obs.retrofit.anno.Post;
import com.dy.aikexue.csdk.bean.CocosVersionBean;
import com.dy.aikexue.csdk.bean.CommonBean;
import com.dy.aikexue.csdk.bean.ConvertCoinToCouponsBean;
import com.dy.aikexue.csdk.bean.CouponBean;
import com.dy.aikexue.csdk.bean.CreateExamOrder;
import com.dy.aikexue.csdk.bean.GetCategoriesBean;
import com.dy.aikexue.csdk.bean.GetHomeBean;
import com.dy.aikexue.csdk.bean.GetInfoInGame;
import com.dy.aikexue.csdk.bean.JoinExam;
import com.dy.aikexue.csdk.bean.ListCoinRecord;
import com.dy.aikexue.csdk.bean.ListSearchRecord;
import com.dy.aikexue.csdk.bean.LoadExam;
import com.dy.aikexue.csdk.bean.LoginBean;
import com.dy.aikexue.csdk.bean.MyShareCouponsBean;
import com.dy.aikexue.csdk.bean.NoticeBean;
import com.dy.aikexue.csdk.bean.SearchExamBean;
import com.dy.aikexue.csdk.bean.ThirdPartyLoginDataBean;

import java.util.Map;

public interface AKXApi {
    //获取前端框架
    @Get("{cocos}")
    HttpDataGet<String> getVersion();


    @Get("{cocos}")
    HttpDataGet<Map<String, CocosVersionBean>> getFormatVersion();


    //设备登陆
    @Post("{sso}sso/api/createAuto?login=1&source=ANDROID")
    HttpDataGet<LoginBean> createAuto();

    //账号登陆
    @Post("{sso}sso/api/login?source=ANDROID")
    HttpDataGet<LoginBean> login(@Param("usr") String usr, @Param("pwd") String pwd);

    //微信登录
    @Get("{wx}sns/oauth2/access_token")
    HttpDataGet<ThirdPartyLoginDataBean> weiXinLogin(@Param("appid") String appid,
                                                     @Param("secret") String secret,
                                                     @Param("code") String code,
                                                     @Param("grant_type") String grant_type);


    //第三方登录
    @Get("{sso}pub/api/thirdLogin")
    HttpDataGet<LoginBean> thirdLogin(@Param("openid") String openid,
                                      @Param("access_token") String access_token,
                                      @Param("token") String token,
                                      @Param("source") String source);

    //第三方绑定
    @Get("{sso}pub/api/thirdLogin?bind=1")
    HttpDataGet<CommonBean> thirdBind(@Param("openid") String openid,
                                      @Param("access_token") String access_token,
                                      @Param("token") String token,
                                      @Param("source") String source);

    //发送验证码
    @Post("{sso}tlogin/api/sendMessage")
    HttpDataGet<CommonBean> sendMessage(@Param("key") String key,
                                        @Param("mobile") String mobile,
                                        @Param("types") String types,
                                        @Param("sign") String sign);

    //验证码登陆
    @Post("{sso}sso/api/loginByCode?source=ANDROID")
    HttpDataGet<LoginBean> loginByCode(@Param("phone") String phone,
                                       @Param("pcode") String pcode);

    //第三方验证码绑定
    @Post("{sso}tlogin/api/bindPhone?t=Bind")
    HttpDataGet<CommonBean> bindPhone(@Param("phone") String phone,
                                      @Param("pcode") String pcode,
                                      @Param("token") String token);

    //首页数据
    @Get("{akx}pub/api/getHome")
    HttpDataGet<GetHomeBean> getHome();

    //首页数据
    @Get("{akx}pub/api/getHome?version=2")
    HttpDataGet<GetHomeBean> getHomeNew();

    //搜索
    @Get("{akx}pub/api/searchExam")
    HttpDataGet<SearchExamBean> searchExam(@Param("token") String token,
                                     @Param("key") String key,
                                     @Param("mode") String mode,
                                     @Param("sort") String sort,
                                     @Param("tags") String tags,
                                     @Param("type") String type,
                                     @Param("homePageId") String homePageId
    );

    //搜索 列表
    @Get("{akx}pub/api/listSearchRecord")
    HttpDataGet<ListSearchRecord> listSearchRecord();

    //首页全部课程
    @Get("{akx}pub/api/getCategories")
    HttpDataGet<GetCategoriesBean> getCategories();

    //根据eid加载试卷
    @Get("{akx}pub/api/loadExam")
    HttpDataGet<LoadExam> loadExam(@Param("eid") String eid, @Param("token") String token);

    //加入试卷
    @Post("{akx}usr/api/joinExam")
    HttpDataGet<JoinExam> joinExam(@Param("token") String token, @Param("eid") String eid, @Param("couponId") String couponId,@Param("ret_down") String down);

    //关注试卷
    @Get("{akx}usr/api/listMyExam")
    HttpDataGet<SearchExamBean> listMyExam(@Param("token") String token,
                                     @Param("key") String key,
                                     @Param("mode") String mode
    );

    //课程更新
    @Get("{akx}usr/api/getExamUrl")
    HttpDataGet<JoinExam> getExamUrl(@Param("token") String token, @Param("eid") String eid);

    @Post("{akx}usr/api/createExamOrder?host={host}")
    HttpDataGet<CreateExamOrder> createExamOrder(@Param("token") String token,
                                                 @Param("eid") String eid,
                                                 @Param("pay") String pay,
                                                 @Param("cid") String cid);

    //修改密码
    @Post("{sso}usr/api/changePassword")
    HttpDataGet<CommonBean> changePassword(@Param("oldPwd") String oldPwd,
                                           @Param("newPwd") String newPwd,
                                           @Param("token") String token);

    //修改用户信息 {attrs}
    @Post("{sso}usr/api/update")
    HttpDataGet<CommonBean> update(@JsonBody Object attrs, @Param("token") String token);

    //保存宝宝信息
    @Post("{akx}usr/api/saveBabyInfo")
    HttpDataGet<CommonBean> saveBabyInfo(@Param("token") String token,
                                         @Param("gender") String gender,
                                         @Param("birthday") String birthday,
                                         @Param("babyName") String babyName);

    //可用卡券
    @Get("{akx}usr/api/listMyCoupon")
    HttpDataGet<CouponBean> listMyCoupon(@Param("isOnlyValid") String isOnlyValid,
                                         @Param("sortBy") String sortBy,
                                         @Param("token") String token);
    //领取卡券
    @Get("{akx}usr/api/addMyCoupon")
    HttpDataGet<CouponBean> addMyCoupon(@Param("cid") String cid,
                                         @Param("token") String token);

    //用户消息列表
    @Get("{akx}usr/api/listMyNotices")
    HttpDataGet<NoticeBean> getMyNotices(@Param("token") String token, @Param("typeID") String typeID);

    //用户某状态的消息列表
    @Get("{akx}usr/api/listMyNotices")
    HttpDataGet<NoticeBean> getMyNotices(@Param("token") String token, @Param("typeID") String typeID, @Param("status") String status);

    //消息已读
    @Post("{akx}usr/api/markNoticRead")
    HttpDataGet<CommonBean> markNoticRead(@Param("token") String token, @JsonBody Object ids);

    //反馈信息
    @Get("{akx}pub/api/addSuggestion")
    HttpDataGet<CommonBean> feedBack(@Param("token") String token, @JsonBody Object jsonObject);

    //注册极光ID
    @Get("{akx}usr/api/regNoticRelation")
    HttpDataGet<CommonBean> registNoticRelation(@Param("token") String token,
                                                @Param("platform") String platform,
                                                @Param("rid") String rid,
                                                @Param("tags") String tags
    );

    //金币信息
    @Get("{akx}usr/api/getInfoInGame")
    HttpDataGet<GetInfoInGame> getInfoInGame(@Param("token") String token);

    //每日签到
    @Post("{akx}usr/api/dailySignIn")
    HttpDataGet<CommonBean> dailySignIn(@Param("token") String token, @JsonBody String coin);

    //领取任务奖励
    @Get("{akx}usr/api/checkReward")
    HttpDataGet<CommonBean> checkReward(@Param("token") String token,
                                        @Param("type") String type,
                                        @Param("check") String check);

    //金币记录
    @Get("{akx}usr/api/listCoinRecord")
    HttpDataGet<ListCoinRecord> listCoinRecord(@Param("token") String token,
                                               @Param("page") String page,
                                               @Param("end") String end);

    //金币兑换优惠券
    @Post("{akx}usr/api/convertCoinToCoupons")
    HttpDataGet<ConvertCoinToCouponsBean> convertCoinToCoupons(@Param("token") String token,
                                                               @Param("coin") String coin,
                                                               @Param("price") String price);

    //充值金币订单
    @Post("{akx}usr/api/createRechargeOrder")
    HttpDataGet<CreateExamOrder> createRechargeOrder(@Param("token") String token,
                                                     @Param("host") String host,
                                                     @Param("coin") String coin,
                                                     @Param("pay") String pay);

    //分享优惠券的领取人
    @Get("{akx}usr/api/myShareCoupons")
    HttpDataGet<MyShareCouponsBean> myShareCoupons(@Param("token") String token);
}
