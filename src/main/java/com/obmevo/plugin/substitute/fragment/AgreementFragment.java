/*
 * Shows a full-screen software agreement with a back button. initView inflates the layout, looks
 * up the two views, then fills them in, in that order. The body text is one of two hard-coded
 * strings, picked by a feature check in CommonUtils when the view is built. Pressing back hands
 * navigation to the shared MainFragmentController instead of handling it here. The other overrides
 * only pass through to BaseFragment, apart from getRealName, which gives the fragment a fixed
 * name.
 */
package com.obmevo.plugin.substitute.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * A BaseFragment subclass whose only content is static text. All state lives in instance fields
 * that are set during initView, so other methods should only touch the views after initView has
 * run.
 */
public class AgreementFragment extends BaseFragment {

	/**
	 * Holds the host Application, fetched through SdkInterfaceManager's host interface when the
	 * view is created, rather than the Context passed to the fragment.
	 */
	private Context appContext;
	/**
	 * The root of the inflated layout. findViews searches under it, so it must be set before
	 * findViews runs, or the lookups throw a NullPointerException.
	 */
	private View rootView;
	/**
	 * Despite its name, this TextView gets the whole agreement body from setupViews, not just a
	 * heading. Its layout has to allow scrolling or long content for the full text to be readable.
	 */
	private TextView titleView;
	/**
	 * The Chinese-language license and service agreement, shown by default. It is built by joining
	 * string literals, which Java folds into a single string at compile time, so the long chain
	 * costs nothing at runtime. Each piece usually ends in "\n", so every clause starts on its own
	 * line in the TextView. The field has no access modifier and is not final, so code in the same
	 * package can replace it before setupViews reads it.
	 */
	String defaultAgreementText = "想家宝软件许可及服务协议 \n"
			+ "首部及导言\n"
			+ "欢迎你使用想家宝软件及服务！  \n"
			+ "为使用蓝桥网络想家宝软件（以下简称”本软件”）及服务，你应当阅读并遵守《想家宝软件许可及服务协议》（以下简称”本协议”），以及《蓝桥网络服务协议》。  \n"
			+ "请你务必审慎阅读、充分理解各条款内容，特别是免除或者限制责任的条款，以及开通或使用某项服务的单独协议，并选择接受或不接受。限制、免责条款可能以加粗形式提示你注意。\n"
			+ "除非你已阅读并接受本协议所有条款，否则你无权下载、安装或使用本软件及相关服务。你的下载、安装、注册、使用、获取想家宝软件或登录等行为即视为你已阅读并同意上述协议的约束。\n"
			+ "如果你未满18周岁，请在法定监护人的陪同下阅读本协议及其他上述协议，并特别注意未成年人使用条款。\n"
			+ "一、协议的范围\n"
			+ "1.1 协议适用主体范围\n"
			+ "本协议是你与蓝桥网络之间关于你下载、安装、使用、复制本软件，以及使用蓝桥网络相关服务所订立的协议。\n"
			+ "1.2 协议关系及冲突条款\n"
			+ "本协议内容同时包括蓝桥网络可能不断发布的关于本服务的相关协议、业务规则等内容。上述内容一经正式发布，即为本协议不可分割的组成部分，你同样应当遵守。\n"
			+ "二、关于本服务\n"
			+ "2.1 本服务的内容\n"
			+ "本服务内容是指蓝桥网络向用户提供的通讯工具，包括想家宝APP和想家宝手机端APP（以下简称”想家宝”），支持视频聊天即时通讯服务的基础上，同时为用户提供包括但不限于网络相册、\n"
			+ "长时间无人提醒、一键短信求助等功能或内容的软件许可及服务（以下简称”本服务”，其中部分功能在未来的升级版本中实现）。\n"
			+ "2.2 本服务的形式\n"
			+ "2.2.1 你使用本服务需要下载蓝桥网络想家宝客户端软件，对于这些软件，蓝桥网络给予你一项个人的、不可转让及非排他性的许可。你仅可为访问或使用本服务的目的而使用这些软件及服务。\n"
			+ "2.2.2 本服务中蓝桥网络想家宝客户端软件提供包括但不限于iOS、Android等多个应用版本，用户必须选择与所安装手机相匹配的软件版本。\n"
			+ "2.3 本服务许可的范围\n"
			+ "2.3.1 蓝桥网络给予你一项个人的、不可转让及非排他性的许可，以使用本软件。你可以为非商业目的在单一台终端设备上安装、使用、显示、运行本软件。\n"
			+ "2.3.2 你可以为使用本软件及服务的目的复制本软件的一个副本，仅用作备份。备份副本必须包含原软件中含有的所有著作权信息。\n"
			+ "2.3.3 本条及本协议其他条款未明示授权的其他一切权利仍由蓝桥网络保留，你在行使这些权利时须另外取得蓝桥网络的书面许可。蓝桥网络如果未行使前述任何权利，并不构成对该权利的放弃。\n"
			+ "三、软件的获取\n"
			+ "3.1 你可以直接从蓝桥网络的网站上获取本软件，也可以从得到蓝桥网络授权的第三方获取。\n"
			+ "3.2 如果你从未经蓝桥网络授权的第三方获取本软件或与本软件名称相同的安装程序，蓝桥网络无法保证该软件能够正常使用，并对因此给你造成的损失不予负责。\n"
			+ "四、软件的安装与卸载\n"
			+ "4.1 蓝桥网络可能为不同的终端设备开发了不同的软件版本，你应当根据实际情况选择下载合适的版本进行安装。\n"
			+ "4.2 下载安装程序后，你需要按照该程序提示的步骤正确安装。\n"
			+ "4.3 为提供更加优质、安全的服务，在本软件安装时蓝桥网络可能推荐你安装其他软件，你可以选择安装或不安装。\n"
			+ "4.4 如果你不再需要使用本软件或者需要安装新版软件，可以自行卸载。如果你愿意帮助蓝桥网络改进产品服务，请告知卸载的原因。\n"
			+ "五、软件的更新\n"
			+ "5.1 为了改善用户体验、完善服务内容，蓝桥网络将不断努力开发新的服务，并为你不时提供软件更新（这些更新可能会采取软件替换、修改、功能强化、版本升级等形式）。\n"
			+ "5.2 为了保证本软件及服务的安全性和功能的一致性，蓝桥网络有权不经向你特别通知而对软件进行更新，或者对软件的部分功能效果进行改变或限制。\n"
			+ "5.3 本软件新版本发布后，旧版本的软件可能无法使用。蓝桥网络不保证旧版本软件继续可用及相应的客户服务，请你随时核对并下载最新版本。\n"
			+ "六、用户个人信息保护\n"
			+ "6.1 保护用户个人信息是蓝桥网络的一项基本原则，蓝桥网络将会采取合理的措施保护用户的个人信息。除法律法规规定的情形外，未经用户许可蓝桥网络不会向第三方公开、透露用户个人信息。\n"
			+ "蓝桥网络对相关信息采用专业加密存储与传输方式，保障用户个人信息的安全。\n"
			+ "6.2 你在注册帐号或使用本服务的过程中，需要提供一些必要的信息，例如：为向你提供帐号注册服务或进行用户身份识别，需要你填写手机号码；手机通讯录匹配功能需要你授权访问手机通讯录等。\n"
			+ "若国家法律法规或政策有特殊规定的，你需要提供真实的身份信息。若你提供的信息不完整，则无法使用本服务或在使用过程中受到限制。\n"
			+ "6.3 一般情况下，你可随时浏览、修改自己提交的信息，但出于安全性和身份识别（如号码申诉服务）的考虑，你可能无法修改注册时提供的初始注册信息及其他验证信息。\n"
			+ "6.4 蓝桥网络将运用各种安全技术和程序建立完善的管理制度来保护你的个人信息，以免遭受未经授权的访问、使用或披露。\n"
			+ "6.5 未经你的同意，蓝桥网络不会向蓝桥网络以外的任何公司、组织和个人披露你的个人信息，但法律法规另有规定的除外。\n"
			+ "6.6 蓝桥网络非常重视对未成年人个人信息的保护。若你是18周岁以下的未成年人，在使用蓝桥网络的服务前，应事先取得你家长或法定监护人的书面同意。\n"
			+ "七、主权利义务条款\n"
			+ "7.1 帐号使用规范\n"
			+ "7.1.1 你在使用本服务前需要注册一个想家宝帐号。想家宝帐号通过手机号码进行注册。相关帐号使用协议以及蓝桥网络为此发布的专项规则。\n"
			+ "7.1.2 想家宝帐号的所有权归蓝桥网络公司所有，用户完成申请注册手续后，仅获得想家宝帐号的使用权，且该使用权仅属于初始申请注册人。同时，初始申请注册人不得赠与、借用、租用、\n"
			+ "转让或售卖想家宝帐号或者以其他方式许可非初始申请注册人使用想家宝帐号。非初始申请注册人不得通过受赠、继承、承租、受让或者其他任何方式使用想家宝帐号。\n"
			+ "7.1.3 用户有责任妥善保管注册帐户信息及帐户密码的安全，用户需要对注册帐户以及密码下的行为承担法律责任。用户同意在任何情况下不向他人透露帐户及密码信息。当在你怀疑他人在使用你的帐号时，你应立即通知蓝桥网络公司。\n"
			+ "7.1.4 用户在使用手机号码注册想家宝帐号时，即自动设定为用户想家宝账号，同一个手机号只能注册一次，该手机号码是用户找回账号密码的依据，请确保使用想家宝服务阶段，该手机号处于可用状态。\n"
			+ "7.1.5 用户使用手机号注册想家宝帐号后，如果手机号长期不使用，被运营商回收甚至转移给其他人使用，由此造成的用户想家宝账号密码泄漏, 由此带来的任何损失均由用户自行承担。\n"
			+ "7.2 用户注意事项\n"
			+ "7.2.1 你理解并同意：为了向你提供有效的服务，本软件会利用你移动通讯终端的处理器和带宽等资源。本软件使用过程中可能产生数据流量的费用，用户需自行向运营商了解相关资费信息，\n"
			+ "并自行承担相关费用。\n"
			+ "7.2.2 你理解并同意：本软件的某些功能可能会让第三方知晓用户的信息，例如：用户的想家宝好友可以查询用户头像、名字、想家宝号等可公开的个人资料；使用手机号码注册想家宝帐号或手机号码\n"
			+ "与想家宝帐号关联的用户，想家宝帐号可以被通讯录存有该号码的好友查询；想家宝公众帐号可以获取订阅用户头像、名字、想家宝号、消息评论内容等信息，并可通过想家宝公众平台发送消息与订阅用户进行互动。\n"
			+ "7.2.3 你在使用本软件某一特定服务时，该服务可能会另有单独的协议、相关业务规则等（以下统称为”单独协议”），你在使用该项服务前请阅读并同意相关的单独协议。\n"
			+ "7.2.4 你理解并同意蓝桥网络将会尽其商业上的合理努力保障你在本软件及服务中的数据存储安全，但是，蓝桥网络并不能就此提供完全保证，包括但不限于以下情形：\n"
			+ "7.2.4.1 蓝桥网络不对你在本软件及服务中相关数据的删除或储存失败负责；\n"
			+ "7.2.4.2 蓝桥网络有权根据实际情况自行决定单个用户在本软件及服务中数据的最长储存期限，并在服务器上为其分配数据最大存储空间等。你可根据自己的需要自行备份本软件及服务中的相关数据；\n"
			+ "7.2.4.3 如果你停止使用本软件及服务或服务被终止或取消，蓝桥网络可以从服务器上永久地删除你的数据。服务停止、终止或取消后，蓝桥网络没有义务向你返还任何数据。\n"
			+ "7.2.5 用户在使用本软件及服务时，须自行承担如下来自蓝桥网络不可掌控的风险内容，包括但不限于：\n"
			+ "7.2.5.1 由于不可抗拒因素可能引起的个人信息丢失、泄漏等风险；\n"
			+ "7.2.5.2 用户必须选择与所安装手机相匹配的软件版本，否则，由于软件与手机型号不相匹配所导致的任何问题或损害，均由用户自行承担；\n"
			+ "7.2.5.3 用户在使用本软件访问第三方网站时，因第三方网站及相关内容所可能导致的风险，由用户自行承担；\n"
			+ "7.2.5.4 用户发布的内容被他人转发、分享，因此等传播可能带来的风险和责任；\n"
			+ "7.2.5.5 如果由于用户原因导致账号泄漏，被人冒用账号登陆想家宝手机端APP而引起的隐私泄漏，责任由用户承担；原因包括但不限于：告知别人账号密码、输入密码被他人看到、密码设置过于简单而被别人破解。\n"
			+ "7.2.5.6 由于无线网络信号不稳定、无线网络带宽小等原因，所引起的蓝桥网络想家宝登录失败、资料同步不完整、页面打开速度慢等风险。\n"
			+ "7.3 第三方产品和服务\n"
			+ "7.3.1 你在使用本软件第三方提供的产品或服务时，除遵守本协议约定外，还应遵守第三方的用户协议。蓝桥网络和第三方对可能出现的纠纷在法律规定和约定的范围内各自承担责任。\n"
			+ "7.3.2 因用户使用本软件或要求蓝桥网络提供特定服务时，本软件可能会调用第三方系统或者通过第三方支持用户的使用或访问，使用或访问的结果由该第三方提供（包括但不限于第三方通过想家宝公众帐号提供的服务，\n"
			+ "或通过开放平台接入的内容等），蓝桥网络不保证通过第三方提供服务及内容的安全性、准确性、有效性及其他不确定的风险，由此若引发的任何争议及损害，与蓝桥网络无关，蓝桥网络不承担任何责任。\n"
			+ "八、用户行为规范\n"
			+ "8.1 信息内容规范\n"
			+ "8.1.1 本条所述信息内容是指用户使用本软件及服务过程中所制作、复制、发布、传播的任何内容，包括但不限于想家宝帐号头像、名字、用户说明等注册信息，或文字、语音、图片等发送、回复、朋友圈图文和相关链接页面，\n"
			+ "以及其他使用想家宝帐号或本软件及服务所产生的内容。\n"
			+ "8.1.2 你理解并同意，想家宝一直致力于为用户提供文明健康、规范有序的网络环境，你不得利用想家宝帐号或本软件及服务制作、复制、发布、传播如下干扰想家宝正常运营，以及侵犯其他用户或第三方合法权益的内容，包括但不限于：\n"
			+ "8.1.2.1 发布、传送、传播、储存违反国家法律法规禁止的内容：\n"
			+ "（1）违反宪法确定的基本原则的；\n"
			+ "（2）危害国家安全，泄露国家秘密，颠覆国家政权，破坏国家统一的；\n"
			+ "（3）损害国家荣誉和利益的；\n"
			+ "（4）煽动民族仇恨、民族歧视，破坏民族团结的；\n"
			+ "（5）破坏国家宗教政策，宣扬邪教和封建迷信的；\n"
			+ "（6）散布谣言，扰乱社会秩序，破坏社会稳定的；\n"
			+ "（7）散布淫秽、色情、赌博、暴力、恐怖或者教唆犯罪的；\n"
			+ "（8）侮辱或者诽谤他人，侵害他人合法权益的；\n"
			+ "（9）煽动非法集会、结社、游行、示威、聚众扰乱社会秩序；\n"
			+ "（10）以非法民间组织名义活动的；\n"
			+ "（11）不符合《即时通信工具公众信息服务发展管理暂行规定》及遵守法律法规、社会主义制度、国家利益、公民合法利益、公共秩序、社会道德风尚和信息真实性等”七条底线”要求的；\n"
			+ "（12）含有法律、行政法规禁止的其他内容的。\n"
			+ "8.1.2.2 发布、传送、传播、储存侵害他人名誉权、肖像权、知识产权、商业秘密等合法权利的内容；\n"
			+ "8.1.2.3 涉及他人隐私、个人信息或资料的；\n"
			+ "8.1.2.4 发表、传送、传播骚扰、广告信息及垃圾信息或含有任何性或性暗示的；\n"
			+ "8.1.2.5 其他违反法律法规、政策及公序良俗、社会公德或干扰想家宝正常运营和侵犯其他用户或第三方合法权益内容的信息。\n"
			+ "8.2 软件使用规范\n"
			+ "除非法律允许或蓝桥网络书面许可，你使用本软件过程中不得从事下列行为：\n"
			+ "8.2.1 删除本软件及其副本上关于著作权的信息；\n"
			+ "8.2.2 对本软件进行反向工程、反向汇编、反向编译，或者以其他方式尝试发现本软件的源代码；\n"
			+ "8.2.3 对蓝桥网络拥有知识产权的内容进行使用、出租、出借、复制、修改、链接、转载、汇编、发表、出版、建立镜像站点等；\n"
			+ "8.2.4 对本软件或者本软件运行过程中释放到任何终端内存中的数据、软件运行过程中客户端与服务器端的交互数据，以及本软件运行所必需的系统数据，进行复制、修改、增加、删除、挂接运行或创作任何衍生作品，\n"
			+ "形式包括但不限于使用插件、外挂或非蓝桥网络经授权的第三方工具/服务接入本软件和相关系统；\n"
			+ "8.2.5 通过修改或伪造软件运行中的指令、数据，增加、删减、变动软件的功能或运行效果，或者将用于上述用途的软件、方法进行运营或向公众传播，无论这些行为是否为商业目的；\n"
			+ "8.2.6 通过非蓝桥网络开发、授权的第三方软件、插件、外挂、系统，登录或使用蓝桥网络软件及服务，或制作、发布、传播上述工具；\n"
			+ "8.2.7 自行或者授权他人、第三方软件对本软件及其组件、模块、数据进行干扰；\n"
			+ "8.2.8 其他未经蓝桥网络明示授权的行为。\n"
			+ "8.3 服务运营规范  \n"
			+ "除非法律允许或蓝桥网络书面许可，你使用本服务过程中不得从事下列行为：\n"
			+ "8.3.1 提交、发布虚假信息，或冒充、利用他人名义的；\n"
			+ "8.3.2 诱导其他用户点击链接页面或分享信息的；\n"
			+ "8.3.3 虚构事实、隐瞒真相以误导、欺骗他人的；\n"
			+ "8.3.4 侵害他人名誉权、肖像权、知识产权、商业秘密等合法权利的；\n"
			+ "8.3.5 未经蓝桥网络书面许可利用想家宝帐号和任何功能，以及第三方运营平台进行推广或互相推广的；\n"
			+ "8.3.6 利用想家宝帐号或本软件及服务从事任何违法犯罪活动的；\n"
			+ "8.3.7 制作、发布与以上行为相关的方法、工具，或对此类方法、工具进行运营或传播，无论这些行为是否为商业目的；\n"
			+ "8.3.8 其他违反法律法规规定、侵犯其他用户合法权益、干扰产品正常运营或蓝桥网络未明示授权的行为。\n"
			+ "8.4 对自己行为负责\n"
			+ "你充分了解并同意，你必须为自己注册帐号下的一切行为负责，包括你所发表的任何内容以及由此产生的任何后果。你应对本服务中的内容自行加以判断，并承担因使用内容而引起的所有风险，包括因对内容的正确性、\n"
			+ "完整性或实用性的依赖而产生的风险。蓝桥网络无法且不会对因前述风险而导致的任何损失或损害承担责任。\n"
			+ "8.5 违约处理\n"
			+ "8.5.1 如果蓝桥网络发现或收到他人举报或投诉用户违反本协议约定的，蓝桥网络有权不经通知随时对相关内容进行删除、屏蔽，并视行为情节对违规帐号处以包括但不限于警告、限制或禁止使用部分或全部功能、\n"
			+ "帐号封禁直至注销的处罚，并公告处理结果。\n"
			+ "8.5.2 你理解并同意，蓝桥网络有权依合理判断对违反有关法律法规或本协议规定的行为进行处罚，对违法违规的任何用户采取适当的法律行动，并依据法律法规保存有关信息向有关部门报告等，用户应独自承担由此而产生的一切法律责任。\n"
			+ "8.5.3 你理解并同意，因你违反本协议或相关服务条款的规定，导致或产生第三方主张的任何索赔、要求或损失，你应当独立承担责任；蓝桥网络因此遭受损失的，你也应当一并赔偿。\n"
			+ "九、知识产权声明\n"
			+ "9.1 蓝桥网络是本软件的知识产权权利人。本软件的一切著作权、商标权、专利权、商业秘密等知识产权，以及与本软件相关的所有信息内容（包括但不限于文字、图片、音频、视频、图表、界面设计、版面框架、\n"
			+ "有关数据或电子文档等）均受中华人民共和国法律法规和相应的国际条约保护，蓝桥网络享有上述知识产权，但相关权利人依照法律规定应享有的权利除外。\n"
			+ "9.2 未经蓝桥网络或相关权利人书面同意，你不得为任何商业或非商业目的自行或许可任何第三方实施、利用、转让上述知识产权。\n"
			+ "十、终端安全责任\n"
			+ "10.1 你理解并同意，本软件同大多数互联网软件一样，可能会受多种因素影响，包括但不限于用户原因、网络服务质量、社会环境等；也可能会受各种安全问题的侵扰，包括但不限于他人非法利用用户资料，\n"
			+ "进行现实中的骚扰；用户下载安装的其他软件或访问的其他网站中可能含有病毒、木马程序或其他恶意程序，威胁你的终端设备信息和数据安全，继而影响本软件的正常使用等。因此，你应加强信息安全及个人\n"
			+ "信息的保护意识，注意密码保护，以免遭受损失。\n"
			+ "10.2 你不得制作、发布、使用、传播用于窃取想家宝帐号及他人个人信息、财产的恶意程序。\n"
			+ "10.3 维护软件安全与正常使用是蓝桥网络和你的共同责任，蓝桥网络将按照行业标准合理审慎地采取必要技术措施保护你的终端设备信息和数据安全，但是你承认和同意蓝桥网络并不能就此提供完全保证。\n"
			+ "10.4 在任何情况下，你不应轻信借款、索要密码或其他涉及财产的网络信息。涉及财产操作的，请一定先核实对方身份，并请经常留意蓝桥网络有关防范诈骗犯罪的提示。\n"
			+ "十一、第三方软件或技术\n"
			+ "11.1 本软件可能会使用第三方软件或技术（包括本软件可能使用的开源代码和公共领域代码等，下同），这种使用已经获得合法授权。\n"
			+ "11.2 本软件如果使用了第三方的软件或技术，蓝桥网络将按照相关法规或约定，对相关的协议或其他文件，可能通过本协议附件、在本软件安装包特定文件夹中打包、或通过开源软件页面等形式进行展示，\n"
			+ "它们可能会以”软件使用许可协议”、”授权协议”、”开源代码许可证”或其他形式来表达。前述通过各种形式展现的相关协议、其他文件及网页，均是本协议不可分割的组成部分，与本协议具有同等的法律效力，\n"
			+ "你应当遵守这些要求。如果你没有遵守这些要求，该第三方或者国家机关可能会对你提起诉讼、罚款或采取其他制裁措施，并要求蓝桥网络给予协助，你应当自行承担法律责任。\n"
			+ "11.3 如因本软件使用的第三方软件或技术引发的任何纠纷，应由该第三方负责解决，蓝桥网络不承担任何责任。蓝桥网络不对第三方软件或技术提供客服支持，若你需要获取支持，请与第三方联系。\n"
			+ "十二、其他\n"
			+ "12.1 你使用本软件即视为你已阅读并同意受本协议的约束。蓝桥网络有权在必要时修改本协议条款。你可以在本软件的最新版本中查阅相关协议条款。本协议条款变更后，如果你继续使用本软件，即视为你已\n"
			+ "接受修改后的协议。如果你不接受修改后的协议，应当停止使用本软件。\n"
			+ "12.2 本协议签订地为中华人民共和国上海市浦东新区。\n"
			+ "12.3 本协议的成立、生效、履行、解释及纠纷解决，适用中华人民共和国大陆地区法律（不包括冲突法）。\n"
			+ "12.4 若你和蓝桥网络之间发生任何纠纷或争议，首先应友好协商解决；协商不成的，你同意将纠纷或争议提交本协议签订地有管辖权的人民法院管辖。\n"
			+ "12.5 本协议所有条款的标题仅为阅读方便，本身并无实际涵义，不能作为本协议涵义解释的依据。\n"
			+ "12.6 本协议条款无论因何种原因部分无效或不可执行，其余条款仍有效，对双方具有约束力。\n"
			+ "十三、补充\n"
			+ "13.1 用户须妥善保管您的登录账号和及密码，防止外泄。我们无法对未经您授权使用您帐号及密码的行为作出甄别，对任何利用您的帐号及密码所进行的活动，我们不承担任何责任。\n"
			+ "13.2 用户使用 ”想家宝”须用于合法用途，并遵守本国法律。任何非法监控所产生的法律责任由用户本人承担。若用户用于非法目的，一经核实，我们有权删除该帐号，并终止向其提供服务。\n"
			+ "13.3 “想家宝”不介入用户与它人之间的任何纠纷。除法律规定外，我们不向任何人提供任何资料。用户与它人的纠纷由用户自己解决。\n"
			+ "13.4 用户使用”想家宝”不论用于任何用途，不论与何人视频通信，不论视频是否被录制，不论已录视频是否保存等，均与我们无关。\n"
			+ "13.5 用户同意我们有权在提供服务过程中投放商业性广告或其它信息（包括但不限于在APP的任何页面上投放广告、通过电子邮件、短信或其它方式向用户发送商品促销或其它相关商业信息）。\n"
			+ "13.6 用户同意我们有权随时无需任何理由终止免费”想家宝”服务，我们有权根据实际情况随时调整”想家宝”服务的费用标准及缴纳方式。\n"
			+ "13.7 遇以下情况，本网站及”想家宝”不承担任何责任，包括但不限于因不可抗力、系统故障、通讯故障、网络拥堵、供电系统故障、计算机病毒或黑客攻击、系统升级等造成本网站未能及时、准确、完\n"
			+ "整地提供服务。本网站及”想家宝”对以下情形不做任何保证，包括但不仅限于：\n"
			+ "（1） 服务一定能满足您的要求。\n"
			+ "（2） 服务不会中断。\n"
			+ "（3） 服务的安全性、及时性、完整性和准确性。\n"
			+ "（4） 服务所涉及相关第三方（包括但不限于互联网运营商、摄 像头提供商等）的服务及收费。\n"
			+ "13.8 我们建议限制或无民事行为能力人在其监护人的许可和指导下使用 “想家宝”。\n"
			+ "13.9 我们有权根据互联网的发展、技术的创新和有关法律、法规的变化对本声明进行修改，并将修改后的声明在想家宝官网www.homeapp.example公布，一经公布立即生效。您可随时登录本网站查阅最新版免责声\n"
			+ "明条款。您若继续使用 “想家宝”，则被视为您知晓并同意此修改后的声明。\n" + " 蓝桥网络有限公司 ";

	String f2fAgreementText = "User Agreement for F2F robot App\n"
			+ "\n"
			+ "PLEASE READ THESE CONDITIONS OF USE CAREFULLY BEFORE USING THIS APP.\n"
			+ "\n"
			+ "This APP is owned by Sample Harbor Group (SHG). By using this App, you indicate your agreement to be bound by these Conditions of Use. If you do not agree to any part of these Conditions of Use, do not use this App.\n"
			+ "\n"
			+ "You agree to use this App in accordance with these Conditions of Use and for lawful and proper purposes. You agree to be responsible for all matters arising from your use of this App. Further, you agree:\n"
			+ "\n"
			+ "* Not to use this App in any manner which breaches any applicable law or regulation or causes or which may cause an infringement of any third party rights;\n"
			+ "\n"
			+ "* Not to post, transmit or disseminate any information on or via this App which may be harmful, obscene, defamatory or illegal or create liability on SHG\u2019s part;\n"
			+ "\n"
			+ "* Not to interfere or attempt to interfere with the operation or functionality of this App; and\n"
			+ "\n"
			+ "* Not to obtain or attempt to obtain unauthorized access, via whatever means, to any of SHG\u2019s systems.\n"
			+ "\n"
			+ "If SHG (in its sole discretion) believes that you are in breach, or will be in breach, of any of these Conditions of Use, SHG reserves its right to deny you access to this App without giving you a reason and/or without further reference to you.\n"
			+ "\n"
			+ "SHG has made every attempt to ensure the accuracy and reliability of the information provided in this app. However, the information is provided \"as is\" without warranty of any kind. SHG does not accept any responsibility or liability for the accuracy, content, completeness, legality, or reliability of the information contained in this app.\n"
			+ "\n"
			+ "No warranties, promises and/or representations of any kind, expressed or implied, are given as to the nature, standard, accuracy or otherwise of the information provided in this app nor to the suitability or otherwise of the information to your particular circumstances.\n"
			+ "\n"
			+ "We cannot and will not guarantee that this app is free from viruses or anything else that has destructive properties.\n"
			+ "\n"
			+ "We will not be liable for any loss or damage of whatever nature (direct, indirect, consequential, or other) whether arising under contract, tort or otherwise, which may arise as a result of your use of (or inability to use) this app, or from your use of (or failure to use) the information in this app. This app provides links to other websites owned by third parties. The content of such third party sites is not within our control, and we cannot and will not take responsibility for the information or content thereon. Links to such third party sites are not to be taken as an endorsement by SHG of the third party sites, neither any product promoted, offered or sold on the third party sites, nor that such sites are free from computer viruses or anything else that has destructive properties. We cannot and do not take responsibility for the collection or use of personal data from any third party site. In addition, we will not accept responsibility for the accuracy of third party advertisements.\n"
			+ "\n"
			+ "SHG may change any part of this App at any time at its sole discretion without notice. SHG may deny access to this App to anyone at anytime.\n"
			+ "\n"
			+ "If you respond to an SHG published document with information including feedback data, such as questions, comments, suggestions, or the like regarding the content of any such SHG document, such information will be deemed to be non-confidential and SHG will have no obligation whatsoever with respect to such information and may reproduce, use, disclose and distribute the information to others without limitation. Any communications you send to this App or otherwise to SHG by electronic mail are on a non-confidential basis, and SHG may reproduce, publish or otherwise use them in any way for any purpose. SHG may use the content of any such communications, including any ideas, inventions, concepts, techniques or know-how disclosed herein, for any purpose, including the developing, manufacturing and/or marketing of goods and/or services. Further, SHG may use any ideas, concepts, know-how or techniques contained in such information for any purpose whatsoever including developing and marketing services incorporating such information.\n"
			+ "\n"
			+ "The law applicable to these Conditions of Use of App is the law of the Republic of Singapore and the courts of the Republic of Singapore will have exclusive jurisdiction in case of any dispute.";

	/**
	 * The back arrow looked up by the id iv_back. setupViews gives it its click listener, which is
	 * its only job.
	 */
	private ImageView backButton;

	/**
	 * Builds and returns this fragment's view. The calls must run in this order: inflate, fetch
	 * the application, find the views, then fill them in. findViews needs rootView, and setupViews
	 * needs the views that findViews found.
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false, so the inflated view is returned without being added to the
		// container. The container is used only for layout parameters, and whoever receives the
		// return value attaches it.
		rootView = inflater.inflate(R.layout.fragment_agreement, container,
				false);
		// Fetched on every view creation. If the host interface or its application is missing, the
		// chained call throws before any views are looked up.
		appContext = SdkInterfaceManager.getHostApplicationItf()
				.getApplication();
		findViews();
		setupViews();
		return rootView;
	}

	/**
	 * Casts the looked-up views to ImageView and TextView. If the layout gives those ids to other
	 * widget types, the cast throws a ClassCastException. If an id is missing, the field becomes
	 * null and setupViews fails on its first use of that field.
	 */
	private void findViews() {
		// The back arrow comes from the id iv_back.
		backButton = (ImageView) rootView.findViewById(R.id.iv_back);
		// The agreement text goes into the view with id tv_agreement_title.
		titleView = (TextView) rootView.findViewById(R.id.tv_agreement_title);
	}

	/**
	 * Sets the text and the back listener once per view creation, so the text chosen here stays
	 * until initView runs again.
	 */
	private void setupViews() {
		// The face2face build shows the English agreement, all others the Chinese one
		if (CommonUtils.judgeFunction("face2face")) {
			// setText replaces any text the layout set, so the layout's own text is never visible.
			titleView.setText(f2fAgreementText);
		} else {
			// Every case other than face2face, including any other feature, ends up here.
			titleView.setText(defaultAgreementText);
		}
		// An anonymous listener keeps a reference to this fragment instance for as long as the
		// button lives. It closes over nothing else.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment does not manage its own back stack. It sends the key "back" to the
				// controller singleton, which decides which fragment to show next. Changing the
				// string changes what the controller is asked to do.
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
	}

	/**
	 * Adds nothing beyond BaseFragment's behaviour. The text is not refreshed here, so showing the
	 * fragment again keeps the agreement chosen when its view was built.
	 */
	@Override
	public void onShow() {
		// Calls the superclass so any show-time work in BaseFragment still happens. Code added
		// here should come after this call.
		super.onShow();

	}

	/**
	 * Only delegates to the superclass. The view and context fields are not cleared here, so they
	 * keep their references until the fragment object itself is released.
	 */
	@Override
	public void onDestroy() {
		// The superclass call is required: Android's Fragment.onDestroy must be called up the
		// chain, or the framework throws a SuperNotCalledException.
		super.onDestroy();
	}

	/**
	 * Returns the fixed name "Agreement" for this fragment, whatever state it is in. Any caller
	 * that tells fragments apart by getRealName depends on this exact string.
	 */
	@Override
	public String getRealName() {
		return "Agreement";
	}
}
