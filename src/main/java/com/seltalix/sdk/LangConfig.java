/*
 * Builds five in-memory tables of user-interface strings, one per language, and returns the text
 * for a key in whichever language SdkConfig.getLang() currently selects. Callers reach the single
 * shared instance through getInstance, which creates it on first use, so every table is filled
 * once and reused for every later lookup. findMessage turns the language setting into an index
 * into the tables array and asks that table for the key, handing back the key itself when the
 * table has no entry. Some values hold %s placeholders that findMessage leaves untouched, so the
 * caller must fill them in after the lookup.
 */
package com.seltalix.sdk;

import java.util.Properties;

public class LangConfig {
	/**
	 * Key used in all five tables. Exposing it as a constant lets callers look it up without
	 * retyping the literal.
	 */
	public static final String KEY_PAY_TITLE = "gameview.pay.title";
	public static final String KEY_PAY_MARKET="gameview.pay.market";
	/**
	 * Slot order in this array decides which language each setting number selects: the constructor
	 * puts cn at 0, hk at 1, en at 2, th at 3 and vn at 4.
	 */
	private Properties tables[]=new Properties[5]; 
	/**
	 * Fills every table with the same set of keys, so a lookup finds a value in whichever language
	 * is chosen. A key added to one table but not the others makes that language return the bare
	 * key from findMessage. Repeating a setProperty call for a key on one table overwrites the
	 * earlier value, so the last call wins.
	 */
	public LangConfig(){
		Properties cn=new Properties();
		Properties hk=new Properties();
		Properties en=new Properties();
		Properties th=new Properties();
		Properties vn=new Properties();
		// The tables are put into the array before they are filled. This works because the array
		// holds references to the same Properties objects that the setProperty calls below write
		// into. Reordering these names changes which language every setting number shows.
		tables=new Properties[]{cn,hk,en,th,vn};
		// Start of the cn table. It sits at index 0 and is the one findMessage falls back to when
		// the language setting is below 1.
		cn.setProperty(KEY_PAY_TITLE, "mface 360");
		cn.setProperty(KEY_PAY_MARKET, "market");
		cn.setProperty("gameview.charge.title", "充值页面");
		cn.setProperty("gameview.pay.loading", "充值页面...");
		// Lookups match keys exactly, so a caller must use the spelling "cannel" as written here
		// to get this text.
		cn.setProperty("gameview.pay.user.cannel", "用户取消交易");
		cn.setProperty("gameview.pay.channel", "付费");
		cn.setProperty("gameview.pay.userid", "用户帐号：");
		cn.setProperty("gameview.pay.mcredits", "M Credits：");
		cn.setProperty("gameview.pay.gamename", "游戏名称：");
		cn.setProperty("gameview.pay.productname", "支付名称：");
		cn.setProperty("gameview.pay.not.support", "不支持此付费");

		// Error texts for the payment flow start here. They are plain strings with no
		// placeholders, so they can be shown as returned.
		cn.setProperty("gameview.pay.not.server.error", "付费服务器数据加载异常");
		cn.setProperty("gameview.not.found.data", "找不到付费附加数据");
		cn.setProperty("gameview.data.err", "服务器数据解析错误");
		cn.setProperty("gameview.data.load.error", "加载失败");
		cn.setProperty("gameview.kefu", "客服电话：");
		cn.setProperty("gameview.google.not.support", "手机不支持Google Billing支付 请选择其他支付方式");
		cn.setProperty("gameview.rep.tx.server.error", "无法请求付费服务器,完成的订单失败");
		cn.setProperty("gameview.add.currency","用户成功付费 增加虚拟币:" );
		
		// Two %s slots filled by the caller in order. The \n is a Java escape, so the stored value
		// holds a real line break between the two parts.
		cn.setProperty("gameview.mcredits.msg","%s点 M Credits兑换：\n%s" );
		cn.setProperty("gameview.cannel","取消" );
		cn.setProperty("gameview.conversion","兑换" );
		cn.setProperty("gameview.welrenex.err","订单错误Molpay:" );
		cn.setProperty("gameview.tx.finish","订单完成" );
		cn.setProperty("gameview.mycard.start", "Mycard支付");
		cn.setProperty("gameview.pay.return", "支付已启动，完成请确认");
		cn.setProperty("gameview.channel.error", "第三方支付异常");
		
		cn.setProperty("gameview.pay.exist", "返回游戏");
		cn.setProperty("gameview.molstore.choose", "付费");
		cn.setProperty("gameview.mycard.other.pay", "使用Mycard其他方式充值");
		cn.setProperty("gameview.kefu.email", "客服电邮：");
		// One %s slot. Each language places it where its own grammar needs it (before the product
		// name here, after it in en), so the caller passes only the value and the template decides
		// where it appears.
		cn.setProperty("gameview.login.success", "欢迎 %s 回到 mface 360 !");
		cn.setProperty("gameview.retry", "重试");
		
		cn.setProperty("gameview.back.keyon", "请点击‘返回游戏’ 按钮离开");
		cn.setProperty("gameview.welrenex.input.title", "请输入你的联系方式");
		// Keys are case-sensitive: the capital M in "Mobile" and E in "Email" must match the
		// caller's string, or the lookup falls back to the key text.
		cn.setProperty("gameview.welrenex.Mobile.null", "Mobile 不能为空");
		cn.setProperty("gameview.welrenex.Email.null", "Email 不能为空");
		cn.setProperty("gameview.welrenex.Email.format", "Email 格式不正确");
		
		// Validation messages for the login and registration forms start here. This class only
		// supplies the wording; the checks themselves are not done here.
		cn.setProperty("gameview.text.not.empty", "code 不能为空");
		cn.setProperty("gameview.username.not.empty", "用户名 不能为空");
		cn.setProperty("gameview.password.not.empty", "密码 不能为空");
		cn.setProperty("gameview.opwd.not.empty", "原密码 不能为空");
		cn.setProperty("gameview.login", "登录");
		cn.setProperty("gameview.reg", "注册");
		cn.setProperty("gameview.pwd.not.same", "两次输入的密码不相同");
		cn.setProperty("gameview.exit", "退出");
		cn.setProperty("gameview.hit.userName", "用户名");
		cn.setProperty("gameview.hit.pwd", "密码");
		cn.setProperty("gameview.hit.opwd", "原密码");
		cn.setProperty("gameview.hit.pwd2", "相同密码");
		// Two region labels shown as a pair of choices, one for each region.
		cn.setProperty("gameview.mycard.tw", "台湾");
		cn.setProperty("gameview.mycard.other", "海外（新马/香港）");
		cn.setProperty("gameview.hit.email", "Email");
		cn.setProperty("gameview.hit.resetpwd", "修改密码");
		cn.setProperty("gameview.hit.sbm", "提交");
		cn.setProperty("gameview.hit.forgetpwd", "忘记密码");
		cn.setProperty("gameview.hit.back", "返回");
		// One %s slot for the mailbox being reported, wrapped in square brackets in this language.
		cn.setProperty("forget.mail", "重置密码邮件已经发出，请到邮箱[%s]查收!");
		cn.setProperty("facebook.bind", "绑定facebook");
		cn.setProperty("facebook.bind.success", "绑定成功");
		cn.setProperty("username.match", "用户名必须为英文字母或者数字的组合");
		cn.setProperty("password.match", "密码必须为英文字母或者数字的组合");
		cn.setProperty("click.copy","(点击复制)" );
		cn.setProperty("click.done","成功复制" );
		// The wording states a six-character minimum. Changing that rule means editing this text
		// in all five tables, since each one carries its own copy.
		cn.setProperty("username.lang.is.6","用户名必须为6位或者以上字符" );
		cn.setProperty("pwd.lang.is.6","密码必须为6位或者以上字符" );
		cn.setProperty("guest.login","游客登录" );
		cn.setProperty("guest.bind.account","绑定游客帐号" );
		cn.setProperty("gameview.hit.nicknames", "你的昵称");
		cn.setProperty("gameview.hit.guestuser", "此帐号为游客帐号，客户端删除后存在丢失的可能性，为了你的帐号安全请尽快绑定帐号");
		cn.setProperty("guest.bind.go", "绑定");
		cn.setProperty("guest.game.go", "进入游戏");
		cn.setProperty("gameview.phb", "排行榜");
		cn.setProperty("gameview.inv.text", "邀请好友");
		
		
		
		// Start of the hk table at index 1, selected by a language setting of 2. It carries the
		// same keys as cn with its own wording.
		hk.setProperty(KEY_PAY_TITLE, "");
		hk.setProperty(KEY_PAY_MARKET, "market");
		hk.setProperty("gameview.charge.title", "儲蓄頁面");
		hk.setProperty("gameview.pay.loading", "儲蓄頁面...");
		hk.setProperty("gameview.pay.user.cannel", "用戶取消交易");
		hk.setProperty("gameview.pay.channel", "付費");
		hk.setProperty("gameview.pay.userid", "用戶帳號：");
		hk.setProperty("gameview.pay.mcredits", "M Credits：");
		hk.setProperty("gameview.pay.gamename", "遊戲名稱：");
		hk.setProperty("gameview.pay.productname", "支付名稱：");
		hk.setProperty("gameview.pay.not.support", "不支持此付費");
		
		hk.setProperty("gameview.pay.not.server.error", "付費服務器數據加載異常");
		hk.setProperty("gameview.not.found.data", "找不到付費附加數據");
		hk.setProperty("gameview.data.err", "服務器數據解析錯誤");
		hk.setProperty("gameview.data.load.error", "加載失敗");
		hk.setProperty("gameview.kefu", "客服電話：");
		hk.setProperty("gameview.google.not.support", "手機不支持Google Billing支付請選擇其他支付方式");
		hk.setProperty("gameview.rep.tx.server.error", "無法請求付費服務器,完成的訂單失敗");
		hk.setProperty("gameview.add.currency","用戶成功付費增加虛擬幣:" );
		// Same two-slot layout as the cn entry. The caller's arguments must stay in the same order
		// for every language.
		hk.setProperty("gameview.mcredits.msg","%s點M Credits兌換：\n%s" );
		hk.setProperty("gameview.cannel","取消" );
		hk.setProperty("gameview.conversion","兌換" );
		hk.setProperty("gameview.welrenex.err","訂單錯誤Molpay:" );
		hk.setProperty("gameview.tx.finish","訂單完成" );
		hk.setProperty("gameview.mycard.start", "Mycard支付");
		
		hk.setProperty("gameview.pay.return", "支付已啟動，完成請確認");
		hk.setProperty("gameview.channel.error", "第三方支付異常");
		
		hk.setProperty("gameview.pay.exist", "返回游戲");
		hk.setProperty("gameview.molstore.choose", "付費");
		hk.setProperty("gameview.mycard.other.pay", "使用Mycard其他方式充值");
		hk.setProperty("gameview.kefu.email", "客服電郵：");
		// Same single slot as cn, in the same position, so one call site serves both tables.
		hk.setProperty("gameview.login.success", "歡迎 %s 回到 mface 360 !");
		hk.setProperty("gameview.retry", "重試");
		hk.setProperty("gameview.back.keyon", "請點擊“返回遊戲”按鈕離開");
		hk.setProperty("gameview.welrenex.input.title", "請輸入你的聯繫方式");
		hk.setProperty("gameview.welrenex.Mobile.null", "Mobile 不能為空");
		hk.setProperty("gameview.welrenex.Email.null", "Email 不能為空");
		hk.setProperty("gameview.welrenex.Email.format", "Email 格式不正確");
		
		hk.setProperty("gameview.text.not.empty", "code 不能為空");
		hk.setProperty("gameview.username.not.empty", "用戶名不能為空");
		hk.setProperty("gameview.password.not.empty", "密碼不能為空");
		hk.setProperty("gameview.opwd.not.empty", "原密碼不能為空");
		hk.setProperty("gameview.login", "登錄");
		hk.setProperty("gameview.reg", "註冊");
		hk.setProperty("gameview.pwd.not.same", "兩次輸入的密碼不相同");
		hk.setProperty("gameview.exit", "退出");
		hk.setProperty("gameview.hit.userName", "用戶名");
		// Properties is keyed by name, not by insertion order, so listing hit.opwd before hit.pwd
		// here changes nothing about lookups.
		hk.setProperty("gameview.hit.opwd", "原密碼");
		hk.setProperty("gameview.hit.pwd", "密碼");
		hk.setProperty("gameview.hit.pwd2", "相同密碼");
		hk.setProperty("gameview.mycard.tw", "台灣");
		
		hk.setProperty("gameview.mycard.other", "海外（新馬/香港）");
		hk.setProperty("gameview.hit.email", "Email");
		hk.setProperty("gameview.hit.resetpwd", "修改密碼");
		hk.setProperty("gameview.hit.sbm", "提交");
		hk.setProperty("gameview.hit.forgetpwd", "忘記密碼");
		hk.setProperty("gameview.hit.back", "返回");
		// One %s slot inside square brackets, matching the cn layout.
		hk.setProperty("forget.mail", "重置密碼郵件已經發出，請到郵箱[%s]查收!");
		
		hk.setProperty("facebook.bind", "綁定facebook");
		hk.setProperty("facebook.bind.success", "綁定成功");
		hk.setProperty("username.match", "用戶名必須為英文字母或者數字的組合");
		hk.setProperty("password.match", "密碼必須為英文字母或者數字的組合");
		hk.setProperty("click.copy","(點擊複製)" );
		hk.setProperty("click.done","成功複製" );
		hk.setProperty("username.lang.is.6","用户名必须為6位或以上字符" );
		hk.setProperty("pwd.lang.is.6","密碼必須為6位或以上字符" );
		hk.setProperty("guest.login","遊客登錄" );
		hk.setProperty("guest.bind.account","綁定遊客帳號" );
		hk.setProperty("gameview.hit.nicknames", "你的暱稱");
		hk.setProperty("gameview.hit.guestuser", "此帳號為遊客帳號，客戶端刪除後存在丟失的可能性，為了你的帳號安全請盡快綁定帳號");
		hk.setProperty("guest.bind.go", "綁定");
		hk.setProperty("guest.game.go", "進入遊戲");
		hk.setProperty("gameview.phb", "排行榜");
		hk.setProperty("gameview.inv.text", "邀請好友");
		
		
		// Start of the en table at index 2, selected by a language setting of 3. For example, with
		// setting 3 a lookup of "gameview.retry" returns "Retry".
		en.setProperty(KEY_PAY_TITLE, "");
		en.setProperty(KEY_PAY_MARKET, "market");
		en.setProperty("gameview.charge.title", "Payment");
		en.setProperty("gameview.pay.loading", "Payment... ");
		// Leading and trailing spaces in values like this one are stored as written. setProperty
		// does no trimming, so the caller receives them unchanged.
		en.setProperty("gameview.pay.user.cannel", " user cancel the transaction ");
		en.setProperty("gameview.pay.channel", "Payment");
		en.setProperty("gameview.pay.userid", " User ID: ");
		en.setProperty("gameview.pay.mcredits", "M Credits:");
		en.setProperty("gameview.pay.gamename", " Game Name: ");
		en.setProperty("gameview.pay.productname", " payment name:");
		en.setProperty("gameview.pay.not.support", " does not support this pay ");

		en.setProperty("gameview.pay.not.server.error", " pay- server data load exception");
		en.setProperty("gameview.not.found.data", " can not be found to pay the additional data ");
		en.setProperty("gameview.data.err", "server data parsing error");
		en.setProperty("gameview.data.load.error", " failed to load ");
		en.setProperty("gameview.kefu", " Customer Service Phone: ");
		en.setProperty("gameview.google.not.support", " phone does not support Google Billing payment please choose another payment method ");
		en.setProperty("gameview.rep.tx.server.error", " can not request payment server , complete the order failed");
		en.setProperty("gameview.add.currency"," user successfully pay increase virtual currency : " );
		// Two %s slots and an embedded line break, in the same order as the other tables.
		en.setProperty("gameview.mcredits.msg","%s point M Credits Conversion : \n%s" );
		en.setProperty("gameview.cannel"," Cancel" );
		en.setProperty("gameview.conversion"," Exchange " );
		en.setProperty("gameview.welrenex.err"," order errors Welrenex:" );
		en.setProperty("gameview.tx.finish"," order fulfillment " );
		en.setProperty("gameview.mycard.start", "Mycard payment");
		
		
		// Like several en values, this one has surrounding spaces that reach the screen unless the
		// caller trims them.
		en.setProperty("gameview.pay.return"," payment has started , completion please confirm " );
		en.setProperty("gameview.channel.error"," third party payment exception" );
		
		en.setProperty("gameview.pay.exist"," return game");

		en.setProperty("gameview.molstore.choose", "Payment");
		en.setProperty("gameview.mycard.other.pay", " recharge using Mycard otherwise ");
		en.setProperty("gameview.kefu.email", " customer service e-mail : ");
		// Here the single %s slot comes at the end of the sentence rather than before the product
		// name, which is why the slot lives in the template and not in the caller's code.
		en.setProperty("gameview.login.success", "Welcome back to mface 360 , %s !");
		en.setProperty("gameview.retry", "Retry");
		
		en.setProperty("gameview.back.keyon", "press button back to game!");
		en.setProperty("gameview.welrenex.input.title", "Your Contact Info");
		en.setProperty("gameview.welrenex.Mobile.null", "Mobile not be empty");
		en.setProperty("gameview.welrenex.Email.null", "Email not be empty");
		en.setProperty("gameview.welrenex.Email.format", "Email Incorrect format");
		en.setProperty("gameview.text.not.empty", "code can not empty");
		en.setProperty("gameview.username.not.empty", "user name can not be null");
		en.setProperty("gameview.password.not.empty", "password can not be empty");
		en.setProperty("gameview.opwd.not.empty", "original password can not be empty");
		en.setProperty("gameview.login", "login");
		en.setProperty("gameview.reg", "Sign Up");
		en.setProperty("gameview.pwd.not.same", "two passwords are not the same");
		en.setProperty("gameview.exit", "EXIT");
		en.setProperty("gameview.hit.userName", "username");
		en.setProperty("gameview.hit.pwd", "password");
		en.setProperty("gameview.hit.opwd", "Original Password");
		en.setProperty("gameview.hit.pwd2", "password again");
		en.setProperty("gameview.mycard.tw", "Taiwan");
		en.setProperty("gameview.mycard.other", "Overseas (Malaysia / Hong Kong)");
		en.setProperty("gameview.hit.email", "Email");
		en.setProperty("gameview.hit.resetpwd", "Change Password");
		en.setProperty("gameview.hit.sbm", "Submit");
		en.setProperty("gameview.hit.forgetpwd", "Forgot password");
		en.setProperty("gameview.hit.back", "back");
		// One %s slot with no brackets around it, unlike the cn and hk versions. The same argument
		// still fits.
		en.setProperty("forget.mail", "Reset Password message has been sent, please check your mailbox %s!");
		en.setProperty("facebook.bind", "Binding facebook");
		en.setProperty("facebook.bind.success", "Binding success");
		en.setProperty("username.match", "user name must be a combination of English letters or numbers");
		en.setProperty("password.match", "password must be a combination of English letters or numbers");
		en.setProperty("click.copy","(Click To Copy)" );
		en.setProperty("click.done","copy done!" );
		en.setProperty("username.lang.is.6","user name must be 6 or more letters" );
		en.setProperty("pwd.lang.is.6","password must be 6 or more letters" );
		en.setProperty("guest.login","Guest Login" );
		en.setProperty("guest.bind.account","Binding Guest Account" );
		en.setProperty("gameview.hit.nicknames", "nicknames");
		// Long single-line message kept in one value. A line break would have to be written as a
		// \n escape inside the literal.
		en.setProperty("gameview.hit.guestuser", "Your account is Guest Account,When uninstall the app the account maybe loss,to make sure your account save ,Binding the account as soon as possible");
		en.setProperty("guest.bind.go", "Binding");
		en.setProperty("guest.game.go", "Play");
		
		en.setProperty("gameview.phb", "Score Rank");
		en.setProperty("gameview.inv.text", "Invite");
		
		//th
		
		th.setProperty(KEY_PAY_TITLE, "");
		// Start of the th table at index 3, selected by a language setting of 4. KEY_PAY_TITLE is
		// set on the line just above with the same call pattern as the other tables.
		th.setProperty(KEY_PAY_MARKET, "market");
		th.setProperty("gameview.charge.title", "เลือกการชำระเงิน");
		th.setProperty("gameview.pay.loading", "เลือกการชำระเงิน... ");
		th.setProperty("gameview.pay.user.cannel", " ผู้เล่นยกเลิกการดำเนินการ ");
		th.setProperty("gameview.pay.channel", "ช่องทางเติมเงิน");
		th.setProperty("gameview.pay.userid", " ไอดีผู้เล่น: ");
		th.setProperty("gameview.pay.mcredits", "M Credits:");
		th.setProperty("gameview.pay.gamename", " ชื่อเกม: ");
		th.setProperty("gameview.pay.productname", " แพคเกจ:");
		th.setProperty("gameview.pay.not.support", " ไม่รองรับช่องทางนี้ ");

		th.setProperty("gameview.pay.not.server.error", " เซิฟเวอร์ผิดพลาด");
		th.setProperty("gameview.not.found.data", " ไม่พบข้อมูลการเติมเงิน ");
		th.setProperty("gameview.data.err", "เซิฟเวอร์จำแนกข้อมูลไม่ได้");
		th.setProperty("gameview.data.load.error", " เติมไม่สำเร็จ ");
		th.setProperty("gameview.kefu", " ฝ่ายบริการลูกค้า: ");
		th.setProperty("gameview.google.not.support", " โทรศัพท์ไม่รองรับการเติมเงินทางกูเกิ้ล กรุณาเลือกวิธีเติมเงินอื่น ");
		th.setProperty("gameview.rep.tx.server.error", " เซิฟเวอร์ไม่ตอบสนอง ทำรายการล้มเหลว");
		th.setProperty("gameview.add.currency"," ผู้ใช้เติมเงินสำเร็จ : " );
		// Leading spaces and the double spaces around %s are kept exactly. The two slots are
		// filled in the same order as in the other languages.
		th.setProperty("gameview.mcredits.msg","  %s  M Credits ถูกเปลี่ยนเป็น: \n%s" );
		th.setProperty("gameview.cannel"," ยกเลิก" );
		th.setProperty("gameview.conversion"," แลกเปลี่ยน " );
		th.setProperty("gameview.welrenex.err"," คำสั่ง  Mol ผิดพลาด:" );
		th.setProperty("gameview.tx.finish"," คำสั่งซื้อสำเร็จ " );
		th.setProperty("gameview.mycard.start", "บัตรเติมเงินของฉัน");
		
		
		th.setProperty("gameview.pay.return"," เติมเงินสำเร็จ , กรุณายืนยัน " );
		th.setProperty("gameview.channel.error"," ช่องทางเติมเงินนี้ขัดข้อง" );
		
		th.setProperty("gameview.pay.exist"," กลับสู่เกม");

		th.setProperty("gameview.molstore.choose", "เติมเงิน");
		th.setProperty("gameview.mycard.other.pay", " ใช้บัตรอื่นเติมเงิน ");
		th.setProperty("gameview.kefu.email", " อีเมล์แจ้งปัญหา : ");
		// Single %s slot after the product name, as in en.
		th.setProperty("gameview.login.success", "ยินดีต้อนรับสู่ mface 360 , %s !");
		th.setProperty("gameview.retry", "ลองใหม่อีกครั้ง");
		
		th.setProperty("gameview.back.keyon", "กดปุ่มกลับสู่เกม!");
		th.setProperty("gameview.welrenex.input.title", "ข้อมูลการติดต่อของคุณ");
		th.setProperty("gameview.welrenex.Mobile.null", "ต้องกรอกเบอร์มือถือ");
		th.setProperty("gameview.welrenex.Email.null", "ต้องกรอกอีเมล์");
		th.setProperty("gameview.welrenex.Email.format", "อีเมล์ไม่ถูกต้อง");
		th.setProperty("gameview.text.not.empty", "ต้องกรอกโค๊ด");
		th.setProperty("gameview.username.not.empty", "ต้องกรอกชื่อผู้ใช้");
		th.setProperty("gameview.password.not.empty", "ต้องกรอกรหัสผ่าน");
		th.setProperty("gameview.opwd.not.empty", "ต้องกรอกรหัสผ่านเก่า");
		th.setProperty("gameview.login", "ล็อคอิน");
		th.setProperty("gameview.reg", "สมัครสมาชิก");
		th.setProperty("gameview.pwd.not.same", "รหัสทั้ง2 ช่องต้องเหมือนกัน");
		th.setProperty("gameview.exit", "ออก");
		th.setProperty("gameview.hit.userName", "ชื่อผู้ใช้");
		th.setProperty("gameview.hit.pwd", "รหัสผ่าน");
		th.setProperty("gameview.hit.opwd", "รหัสผ่านปัจจุบัน");
		th.setProperty("gameview.hit.pwd2", "รหัสผ่านอีกครั้ง");
		th.setProperty("gameview.mycard.tw", "ไต้หวัน");
		th.setProperty("gameview.mycard.other", "ต่างประเทศ (มาเลเซีย / ฮ่องกง)");
		th.setProperty("gameview.hit.email", "อีเมล์");
		th.setProperty("gameview.hit.resetpwd", "เปลี่ยนรหัสผ่าน");
		th.setProperty("gameview.hit.sbm", "ยอมรับ");
		th.setProperty("gameview.hit.forgetpwd", "ลืมรหัสผ่าน");
		th.setProperty("gameview.hit.back", "กลับ");
		// One %s slot for the mailbox, written without brackets.
		th.setProperty("forget.mail", "ส่งข้อความรีเซ็ทรหัสผ่านแล้ว, กรุณาตรวจสอบอีเมล์ %s!");
		th.setProperty("facebook.bind", "เชื่อมต่อ facebook แล้ว");
		th.setProperty("facebook.bind.success", "เชื่อมต่อสำเร็จ");
		th.setProperty("username.match", "ชื่อผู้ใช้ต้องมีทั้งอักษรและตัวเลข");
		th.setProperty("password.match", "รหัสผ่านต้องมีทั้งอักษรและตัวเลข");
		th.setProperty("click.copy","(คลิกเพื่อคัดลอก)" );
		th.setProperty("click.done","คัดลอกเรียบร้อย!" );
		th.setProperty("username.lang.is.6","ชื่อต้องมี 6 ตัวอักษรหรือมากกว่า" );
		// Same six-character minimum as the other tables, stated in this language's own wording.
		th.setProperty("pwd.lang.is.6","รหัสผ่านต้องมี6 ตัวอักษาหรือมากกว่า" );
		th.setProperty("guest.login","ไอดีชั่วคราว" );
		th.setProperty("guest.bind.account","ผูกไอดีชั่วคราว" );
		th.setProperty("gameview.hit.nicknames", "ชื่อเล่น");
		th.setProperty("gameview.hit.guestuser", "ไอดีของคุณเป็นไอดีชั่วคราว , เมื่อลบเกมออกจากเครื่องไอดีจะหายไป,เพื่อรักษาไอดีของคุณ , กรุณาผูกไอดีทันทีที่ทำได้");
		th.setProperty("guest.bind.go", "กำลังผูกไอดี");
		th.setProperty("guest.game.go", "เล่น");
		th.setProperty("gameview.phb", "อันดับคะแนน");
		th.setProperty("gameview.inv.text", "เชิญ");
		
		
		//vn
		
		
		vn.setProperty(KEY_PAY_TITLE, "");
		// Start of the vn table at index 4, selected by a language setting of 5. KEY_PAY_TITLE is
		// set just above, in line with the other tables.
		vn.setProperty(KEY_PAY_MARKET, "market");
		vn.setProperty("gameview.charge.title", "lựa chọn thanh toán");
		vn.setProperty("gameview.pay.loading", "lựa chọn thanh toán...");
		vn.setProperty("gameview.pay.user.cannel", "Người dùng hủy giao dịch");
		vn.setProperty("gameview.pay.channel", "thanh toán");
		vn.setProperty("gameview.pay.userid", "Số tài khoản người dùng：");
		vn.setProperty("gameview.pay.mcredits", "M Credits：");
		vn.setProperty("gameview.pay.gamename", "Tên trò chơi：");
		vn.setProperty("gameview.pay.productname", "Tên thanh toán：");
		vn.setProperty("gameview.pay.not.support", "Không hỗ trợ thanh toán này");

		vn.setProperty("gameview.pay.not.server.error", "Tải số liệu máy chủ thanh toán bất thường");
		vn.setProperty("gameview.not.found.data", "Không tìm thấy số liệu thanh toán bổ sung");
		vn.setProperty("gameview.data.err", "Phân tích số liệu máy chủ lỗi");
		vn.setProperty("gameview.data.load.error", "Tải thất bại");
		vn.setProperty("gameview.kefu", "Điện thoại dịch vụ khách hàng：");
		vn.setProperty("gameview.google.not.support", "Điện thoại không hỗ trợ thanh toán bằng Google Billing hãy chọn phương thức thanh toán khác");
		vn.setProperty("gameview.rep.tx.server.error", " Không thể yêu cầu máy chủ thanh toán, đơn đặt hàng hoàn thành thất bại");
		vn.setProperty("gameview.add.currency","Người dùng thanh toán thành công tăng tiền ảo:" );
		// Two %s slots with a \n line break between them. The caller supplies both values in the
		// same order as for cn.
		vn.setProperty("gameview.mcredits.msg","%s điểm đổi M Credits：\n%s" );
		vn.setProperty("gameview.cannel","Hủy" );
		vn.setProperty("gameview.conversion","Đổi" );
		vn.setProperty("gameview.welrenex.err","Đơn đặt hàng lỗi Welrenex:" );
		vn.setProperty("gameview.tx.finish","Đơn đặt hàng hoàn thành" );
		vn.setProperty("gameview.mycard.start", "Thanh toán bằng Mycard");
		
		vn.setProperty("gameview.pay.return", "Đã khởi động thanh toán, hoàn thành đề nghị xác nhận" );
		vn.setProperty("gameview.channel.error", "Lần thanh toán thứ ba bất thường");
		
		vn.setProperty("gameview.pay.exist", "Quay lại trò chơi");
		vn.setProperty("gameview.molstore.choose", "Thanh toán");
		vn.setProperty("gameview.mycard.other.pay", " Dùng phương thức khác của Mycard để nạp tiền");
		vn.setProperty("gameview.kefu.email", "Hòm thư điện tử dịch vụ khách hàng：");
		// Single %s slot before the product name, the same placement as cn and hk.
		vn.setProperty("gameview.login.success", "Chào mừng %s trở về mface 360 !");
		vn.setProperty("gameview.retry", "Thử lại");
		vn.setProperty("gameview.back.keyon", "Hãy nhấn nút‘quay lại trò chơi’ để thoát");
		vn.setProperty("gameview.welrenex.input.title", "Hãy nhập phương thức liên hệ của bạn");
		vn.setProperty("gameview.welrenex.Mobile.null", "Mobile không được để trống");
		vn.setProperty("gameview.welrenex.Email.null", "Email không được để trống");
		vn.setProperty("gameview.welrenex.Email.format", "Kiểu Email không đúng");
		vn.setProperty("gameview.text.not.empty", "code không được để trống");
		vn.setProperty("gameview.username.not.empty", "Tên người dùng  không được để trống");
		vn.setProperty("gameview.password.not.empty", "Mật khẩu không được để trống");
		vn.setProperty("gameview.opwd.not.empty", "Mật khẩu cũ không được để trống");
		vn.setProperty("gameview.login", "Đăng nhập");
		vn.setProperty("gameview.reg", "Đăng ký");
		vn.setProperty("gameview.pwd.not.same", "Mật khẩu nhập hai lần không giống nhau");
		vn.setProperty("gameview.exit", "Thoát");
		vn.setProperty("gameview.hit.userName", "Tên người dùng");
		vn.setProperty("gameview.hit.pwd", "Mật khẩu");
		vn.setProperty("gameview.hit.opwd", "Mật khẩu cũ");
		vn.setProperty("gameview.hit.pwd2", "Mật khẩu giống nhau");
		vn.setProperty("gameview.mycard.tw", "Đài Loan");
		vn.setProperty("gameview.mycard.other", "Nước ngoài（Singapore/Hồng Kông）");
		vn.setProperty("gameview.hit.email", "Email");
		vn.setProperty("gameview.hit.resetpwd", "Sửa mật khẩu");
		vn.setProperty("gameview.hit.sbm", "Gửi");
		vn.setProperty("gameview.hit.forgetpwd", "Quên mật khẩu");
		vn.setProperty("gameview.hit.back", "Quay lại");
		// One %s slot inside square brackets for the mailbox.
		vn.setProperty("forget.mail", "Email kích hoạt lại mật khẩu đã gửi, hãy vào hòm thư[%s]kiểm tra!");
		vn.setProperty("facebook.bind", "Liên kết facebook");
		vn.setProperty("facebook.bind.success", "Liên kết thành công");
		vn.setProperty("username.match", "Tên người dùng phải được kết hợp giữa chữ cái tiếng Anh hoặc số");
		vn.setProperty("password.match", "Mật khẩu phải được kết hợp giữa chữ cái tiếng Anh hoặc số");
		vn.setProperty("click.copy","(Nhấn sao chép)" );
		vn.setProperty("click.done","Sao chép thành công" );
		vn.setProperty("username.lang.is.6","Tên người dùng phải có 6 ký tự trở lên" );
		vn.setProperty("pwd.lang.is.6","Mật khẩu phải có 6 ký tự trở lên" );
		vn.setProperty("guest.login","Người chơi đăng nhập" );
		vn.setProperty("guest.bind.account","Liên kết tài khoản người chơi" );
		vn.setProperty("gameview.hit.nicknames", "Nickname của bạn");
		// The double space after "này" is stored and returned as written.
		vn.setProperty("gameview.hit.guestuser", "Tài khoản này  là tài khoản người chơi, sau khi đầu khách hàng xóa có khả năng mất, vì sự an toàn cho tài khoản của bạn hãy nhanh chóng liên kết tài khoản");
		vn.setProperty("guest.bind.go", "Liên kết");
		vn.setProperty("guest.game.go", "Vào trò chơi");
		
		vn.setProperty("gameview.phb", "Bảng xếp hạng");
		vn.setProperty("gameview.inv.text", "Mời bạn bè");
		
		
	}
	
	/**
	 * Looks up the table for the current language on every call, so a change to SdkConfig's
	 * language shows on the next lookup without rebuilding the instance. For example, a setting of
	 * 3 gives index 2, which is en. A setting of 0 or any negative value gives an index below 0,
	 * which is raised to 0 and so selects cn.
	 */
	public final String findMessage(String key){
		// language setting is 1-based; anything below falls back to the first table
		int index=SdkConfig.getLang()-1;
		// Clamps only the lower end: an index below 0 becomes 0. Indexes from 0 to 4 pass through
		// unchanged.
		index=index<0?0:index;
		// The two-argument getProperty returns the key itself when the table has no entry. A
		// missing translation therefore shows up as its key text, for example "x.y" for an unknown
		// key "x.y", rather than as null.
		return tables[index].getProperty(key, key);
	}
	/**
	 * Holds the one instance handed out by getInstance. It stays null until the first call.
	 */
	private static LangConfig instance;
	/**
	 * On the first call this builds the instance, filling all five tables; every later call
	 * returns that same object. The tables are filled only once, while the choice of language is
	 * made in each findMessage call, so one instance serves every language setting.
	 */
	public static final LangConfig getInstance(){
		if(instance==null){
			instance=new LangConfig();
		}
		return instance;
	}
}
