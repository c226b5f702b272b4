/*
 * Holds process-wide settings as public static fields that any class reads and writes directly, so
 * a value stored by one component is what every later reader sees. The fields cover storage
 * folders under one root, audio capture defaults, check-mode codes, regional server bases, login
 * state and default English message text. A few values are computed once when the class
 * initializes, from other fields or from Build. The only logic, setAreaVerson, stores a region
 * code and, for known codes, switches serverType between the two server labels.
 */
package com.calnotix.audiorecord;

import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 存取所有全局变量的类
 */
public class StaticConfig {

    /**
     * 项目信息容器
     */
    public static Map<String, String> projectInfo = new HashMap<>();

    /**
     * 当前音频输入设备，默认为Mic
     */
    public static String currectInputDevice = "Mic";

    /**
     * Null until assigned; nothing in this class sets it.
     */
    public static AudioDeviceInfo audioDevice;

    /**
     * Kept as a string flag rather than a boolean, with default "0", like the other *Key fields
     * below.
     */
    public static String isForceUseBlueToothHeadset = "0";

    /**
     * 当前是否为长录音模式
     */
    public static String isLongRecmodeKey = "0";

    public static String packageVERSION = "";

    ///////////XML内容-Root file Path//////////
    public static final String RootSystemDIR = "/sdcard/";
    /**
     * Every folder constant below appends to this root, and they are compile-time constants, so
     * classes using them carry the value inlined and must be recompiled if it changes. Some
     * results end in a slash and some do not: CONFIGDIR is "/sdcard/TTAIREC/userconfig/" but
     * ZIP_DIR is "/sdcard/TTAIREC/zip", so code joining a file name must check which form it has.
     */
    public static final String DIR = "/sdcard/TTAIREC/";

    /**
     * 配置文件，目录
     */
    public static final String CONFIGDIR = DIR+"userconfig/";

    /**
     * 图片目录
     */
    public static final String IMAGES_DIR = DIR+"recordimg/";

    /**
     * 音频上传压缩目录
     */
    public static final String ZIP_DIR = DIR+"zip";

    /**
     * 设置目录
     */
    public static final String SETTING_DIR = DIR+"userset/";

    /**
     * 声音包目录
     */
    public static final String SOUNDPACKAGE = DIR+"soundpackage";

    /**
     * 录音脚本目录
     */
    public static final String SCRIPTS_DIR = DIR+"script";

    /**
     * session录音目录
     */
    public static final String SESSIONS_DIR = DIR+"session";

    /**
     * 任务录音目录
     */
    public static final String USERTASK_DIR = DIR+"usertask";

    /**
     * 暂存明细数据目录
     */
    public static final String TEMPSESSION_DIR = DIR+"debugcheck/session/";

    /**
     * 原始数据目录
     */
    public static final String DEBUG_DIR = DIR+"debugcheck";

    /**
     * 用户自定义回放脚本，目录
     */
    public static final String REPLAYDIR = DIR+"sessionrplay/";

    /**
     * log日志目录
     */
    public static final String LOG_DIR = DIR+"log";

    /**
     * share目录
     */
    public static final String ShareDir = DIR+"sharezip";

    public static final String RemotePath = "a/b";

    /**
     * 宏定义
     */
    public static int TAIL_SILENCE = 500;
    public static int HEAD_SILENCE = 500;
    /**
     * SNR is a double, unlike the integer thresholds around it.
     */
    public static double SNR = 5.0;
    public static int MIN_SPEECH_SEGMENT= 200;
    /**
     * These defaults must agree with each other. At 16000 samples per second, 16 bits per sample
     * and one channel, one second of PCM is 16000 × 16 / 8 × 1 = 32000 bytes. AUDIO_FORMAT and
     * CHANNELS_IN hold the matching AudioFormat codes, so a change here needs them updated too.
     */
    public static int SAMPLE_RATE = 16000;
    public static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;	//AUDIO_FORMAT: 16bit
    public static int AUDIO_BPP = 16;	//每个采样16位
    public static int CHANNELS_NUMBER = 1;
    /**
     * This is an AudioFormat channel mask, not a count. Moving to stereo means changing both this
     * and CHANNELS_NUMBER.
     */
    public static int CHANNELS_IN = AudioFormat.CHANNEL_IN_MONO;
    public static int CONFIG_CHANNELS = 1; //表示 settings 那里设定的值
    /**
     * A text label, not one of the integer audio source codes the platform uses.
     */
    public static String AUDIO_SOURCE = "MIC";

    /**
     * Read from Build once, at class initialization. Brand and model are joined with no separator.
     */
    public static String systemModel = Build.BRAND + Build.MODEL;
    public static String systemVersion = Build.VERSION.RELEASE;

    /**
     * CHECK_MODE_ALL equals CHECK_MODE_HEAD_TAIL | CHECK_MODE_SNR_CLIPRATE, the sum of the two
     * partial modes.
     */
    public static final int CHECK_MODE_NONE = 0; //不检测
    public static final int CHECK_MODE_HEAD_TAIL = 1; //检测头尾静音
    public static final int CHECK_MODE_SNR_CLIPRATE = 2;
    public static final int CHECK_MODE_ALL = 3;

    /**
     * 蓝牙延时
     */
    public static final int BLUETOOTH_DELAY = 4000;
    public static String REC_MODE = "AIO";
    /**
     * These checks are switched by the strings "YES" and "NO" rather than booleans, so comparisons
     * must use equals and not ==.
     */
    public static String CHECK_HEAD_TAIL = "YES"; /* 是否进行头尾静音检测 */
    public static String CHECK_SNR = "YES"; /* 是否检测信噪比 */
    public static String CHECK_CLIPRATE = "YES"; /* 是否检测越界比 */
    /**
     * Two fields share one declaration; STOP_BOTTON starts empty.
     */
    public static String ALLOW_SKIP = "NO",STOP_BOTTON = "";
    public static String CHANNEL_NUM = "";
    public static String SESSIONS_CONFIG_FILE =".xml";
    /**
     * SEG_OUT_CHAR holds the same "<->" text, but as a separate field, so changing one leaves the
     * other as it was.
     */
    public static String SCRIPTS_SPERATOR = "<->";
    public static String SEG_OUT_CHAR = "<->";

    /**
     * Each extension includes its leading dot, as does SESSIONS_CONFIG_FILE, so a base name plus
     * the constant gives the file name.
     */
    public static String AIO_OUT_FILE = ".txt";
    public static String SUP_OUT_FILE = ".wav";
    public static String JPEG_OUT_FILE = ".jpg";
    public static String ZIP_OUT_FILE = ".zip";
    public static String AIO_SEG_FILE =".seg";
    /**
     * Bare file names with no folder; a caller must prefix a directory.
     */
    public static String TEMP_PCM_FILE = "temp.raw";
    public static String TEMP_WAV_FILE = "temp.wav";
    public static String HIDE_STR = "*HIDE*";

    public static boolean isMultChannel = false ;

    /**
     * Raw ArrayList with no element type, so reads need casts. Like the other collections here, it
     * starts empty.
     */
    public static ArrayList imagesName = new ArrayList();
    public static ArrayList currentTaskStatus = new ArrayList();


    public static boolean iscompresserror = false;
    public static boolean isOfflineStatus = false;

    ////////////系统默认设置////////////////
    public static String currentSessionIsShowPicture = "0";
    public static String currentSessionIsShowLeadReading ="0"; //默认不显示领读

    public static String isCanChooseOrder = "0";
    public static String audioInputSourceKey = "0";

    public static int skipCount = 0;

    public static ArrayList<String> repeater = new ArrayList<String>();
    public static ArrayList<String> devicelimit = new ArrayList<String>();

    public static String canForcedBreakKey = "0";

    public static String showWaitRecordHintKey = "0";
    public static String sprayMicOnKey = "0";
    public static String twoChannelCheckOnKey = "0";
    public static String backgroundRecordOnKey = "0";

    /**
     * These two labels are the only values setAreaVerson writes into serverType.
     */
    public static String asrServer = "PRO";
    public static String oldServer= "SE";

    public static Map<String, String> SeveviceMap = new HashMap<>();
    /**
     * Copies oldServer's value at class initialization. Later assignments to oldServer do not
     * change it; setAreaVerson rewrites it.
     */
    public static String serverType=oldServer;
    public static Map<String, String> SeveviceupdatadownMap = new HashMap<>();

    public static String BeiJingTimeZone = "";
    public static String AreaTimeZone = "";

    public static String ProjectNUM = "";
    public static String SpeakerCode = "";
    public static String clientIp = "";

    /**
     * Empty until a region's base is assigned. The same holds for signurl and updatadownurl.
     */
    public static String verurl = "";

    public static String ONEBODY_SERVICE = "https://dots.company.example/";

    public static String usverurl = "http://203.0.113.10/";

    /**
     * Regional recording-server bases. The numbered variants of a region share its host and differ
     * only in port.
     */
    public static String cnverurl = "https://asr-rec.company.example:32200/";
    public static String fraverurl = "https://asr-rec-fra.company.example:32200/";
    public static String fra2verurl = "https://asr-rec-fra.company.example:32300/";
    public static String fra3verurl = "https://asr-rec-fra.company.example:32400/";
    public static String fra4verurl = "https://asr-rec-fra.company.example:32201/";
    public static String hkverurl = "https://asr-rec-hk.company.example:32200/";
    public static String hk2verurl = "https://asr-rec-hk.company.example:32300/";
    public static String hk3verurl = "https://asr-rec-hk.company.example:32400/";
    public static String hk4verurl = "https://asr-rec-hk.company.example:32201/";
    public static String mumverurl = "https://asr-rec-mum.company.example:32200/";
    public static String mum2verurl = "https://asr-rec-mum.company.example:32300/";
    public static String mum3verurl = "https://asr-rec-mum.company.example:32400/";
    public static String mum4verurl = "https://asr-rec-mum.company.example:32201/";
    public static String testverurl = "https://asr-rec-test.company.example:32200/";
    // ping hosts of the self-check (debugpage) and of BaidGPS, one per region
    public static String cnpingip = "203.0.113.10";
    public static String frapingip = "203.0.113.11";
    public static String hkpingip = "203.0.113.12";
    public static String mumpingip = "203.0.113.13";
    /**
     * Starts empty, like SeveviceMap and SeveviceupdatadownMap.
     */
    public static Map<String,String> PeopleurlMap = new HashMap<>();

    /**
     * Set this through setAreaVerson so that serverType follows it. A direct write leaves
     * serverType unchanged.
     */
    public static String areaVerson = "";
    public static String personSystemVersion = "";

    // update
    public static String updatacnurl = "https://download.company.example/";
    public static String updatahkurl = "https://download-hk.company.example/";

    /**
     * Relative paths with no leading slash. The download bases above end in "/", so appending one
     * of these to a base gives exactly one separator.
     */
    public static String outputjsonproForce = "download/output_pro_ttairec.json";

    public static String outputjsonpro = "download/output_pro_rec.json";

    public static String updatadownurl = "";
    public static String updatadownus = "download/TianTianAIREC_pro_cn_asr.apk";
    public static String updatadowncn = "download/TianTianAIREC_pro_cn.apk";
    public static String updatadownhk = "download/TianTianAIREC_pro_new_hk.apk";
    public static String updatadownhk2 = "download/TianTianAIREC_pro_new_hk2.apk";
    public static String updatadownhk3 = "download/TianTianAIREC_pro_new_hk3.apk";
    public static String updatadownhk4 = "download/TianTianAIREC_pro_new_hk4.apk";
    public static String updatadownfra = "download/TianTianAIREC_pro_new_fra.apk";
    public static String updatadownfra2 = "download/TianTianAIREC_pro_new_fra2.apk";
    public static String updatadownfra3 = "download/TianTianAIREC_pro_new_fra3.apk";
    public static String updatadownfra4 = "download/TianTianAIREC_pro_new_fra4.apk";
    public static String updatadownmum = "download/TianTianAIREC_pro_new_mum.apk";
    public static String updatadownmum2 = "download/TianTianAIREC_pro_new_mum2.apk";
    public static String updatadownmum3 = "download/TianTianAIREC_pro_new_mum3.apk";
    public static String updatadownmum4 = "download/TianTianAIREC_pro_new_mum4.apk";


    //People
	public static String signurl   = "";

    public static boolean isStoreVersion = false;

    /**
     * Sign-in bases carry no trailing slash, unlike the download bases; loginpageurl appends a
     * path that starts with "/".
     */
    public static String signusurl = "https://people.company.example";
    public static String signcnurl = "https://people.company.example";
    public static String signtesturl = "http://people-test.company.example:9500";

    public static String signfraurl = "https://people-frankfurt.company.example";
    public static String signfra2url = "https://people-frankfurt.company.example:30443";
    public static String signfra3url = "https://people-hk.company.example:30444";
    public static String signfra4url = "https://people.company.example";

    public static String signhkurl = "https://people-hk.company.example";
    public static String signhk2url = "https://people-hk.company.example:30443";
    public static String signhk3url = "https://people-hk.company.example:30444";
    public static String signhk4url = "https://people.company.example";

    public static String signmumurl = "https://people-mumbai.company.example";
    public static String signmum2url = "https://people-mumbai.company.example:30443";
    public static String signmum3url = "https://people-hk.company.example:30444";
    public static String signmum4url = "https://people.company.example";

    //log
    public static String uploadlogurl  = "https://tools.company.example:32100/api/Logger/WriteLog";


    /**
     * All login flags start false except isOpenDeleteData, which starts true.
     */
    public static boolean isSignin = false;
    public static boolean isIntoSignTag = false;
    public static boolean isOpenDeleteData = true;
    public static boolean isForceAreaVersion = false;
    public static boolean isIntoMainFg = false;


    //登录全局变量参数
    public static String usernametemp ="";
    public static String passwordtemp ="";
    public static String signtoken ="";
    public static String speakeruid ="";
    public static String nameedittext ="";
    public static String birthdayedittext ="";
    public static String genderedittext ="";
    public static String cityedittext ="";
    public static String countryedittext ="";
    public static String regionedittext ="";
    public static String emailedittext ="";
    public static String teledittext ="";
    public static String laravel_session ="";
    public static String parent_name ="";
    public static String account_id ="";
    /**
     * An int, unlike the string fields around it, starting at -1.
     */
    public static int guardian=-1;

    public static boolean isSignSuccess = false;


    //DOAC or doac
    public static String dots_api="DOAC";
    /**
     * Same text as dots_api, but a separate field.
     */
    public static String LoginType ="DOAC";
    public static String ThreeLoginType ="DOAC-THIRD";

    public static String REQUESTCN = "zh-Hans";
    public static String REQUESTEN = "en-US";
    public static String REQUESTLUA = "";

    /**
     * Both stay null until a timer is created, so a caller must check for null before cancel, or
     * it will throw.
     */
    public static Timer loginTimer = null;
    public static TimerTask loginTimertask = null;

    public static double currentTextSecond = 0.0;

    //people跳转页面
    public static String currentPage ="";
    public static String logintype ="";
    /**
     * Built once when the class initializes, from signurl as it is at that moment. Assigning
     * signurl later does not update this string. The type parameter is left open at the end for a
     * caller to append a value.
     */
    public static String loginpageurl = StaticConfig.signurl+"/h5/#/pages/auth/auth?appid=APP_ID_PLACEHOLDER&type=";

    //语言词典
    public static String lauguage = "ZH";
    /**
     * Starts empty. The message fields below hold English defaults.
     */
    public static Map<String, String> langMap = new HashMap<>();
    public static String PositiveButtonStr="OK";
    public static String WaitingMessageStr="Waiting";
    public static String CannotcreatedirMessageStr="Can not create dir:";
    public static String unabletostartrecordMessageStr=" unable to start record";
    public static String noidunabletostartsessionMessageStr="no id, unable to start session";
    public static String unabletostartsessionMessageStr="unable to start session, script invalid, or a same session exist and finished, please check";
    public static String RecordingMessageStr="Recording";
    /**
     * The one message that starts empty.
     */
    public static String PleaseAuthorizeMessageStr="";
    public static String SelectAuthorizationMessageStr="Select OK -> Move To Setting Page -> Select Authorization -> Open";
    public static String PleaseStorageMessageStr="Please Authorize the Storage！";
    public static String nofilenameMessageStr="no file name";
    public static String nofileMessageStr="no file";
    public static String LenghincorrectMessageStr="Lengh incorrect";
    public static String SignalistooshortMessageStr="Signal is too short";
    public static String FileerrorMessageStr="File error";
    public static String NomemoryforlongspeechMessageStr="No memory for long speech";
    public static String FilereaderrorMessageStr="File read error";
    public static String FailtoclosefileMessageStr="Fail to close file";
    public static String nospeechMessageStr="no speech.";
    public static String PlkesiungreenMessageStr="Please keep silent after click stop button";
    public static String PlkesiunredMessageStr="Please read text after the countdown";
    public static String SpeechistooshortMessageStr="Speech is too short!!";
    public static String speakloudlyMessageStr="Please don't speak loudly!";
    public static String recordinginenvironmentMessageStr="Please recording in a quiet environment!";
    public static String speechisnoisyMessageStr="Check noise source";
    public static String PleasespeakloudlyMessageStr="Please speak loudly!";
    /**
     * Lines are joined with \n, and the text ends with a newline.
     */
    public static String settingAlertMessage="Keep your surroundings quiet.\n" +
            "Stay away from all kinds of electrical appliances, including air conditioners, fans, computers, etc.\n" +
            "Avoid other noises during speaking, such as irrelevant speech, coughing, music, car whistle, etc.\n";
    public static String delaySubmit="Please submit in a minute";
    public static String textMinLength10="Please enter more than 10 characters";

    public static String PhoneID = "";

    //Recording///////////
    public static long oldwavlength=0L;
    /**
     * A double, while oldwavlength is a long.
     */
    public static double MaxRecordLength = 0.0;

    /**
     * 比較錄音的開始和結束時間
     */
    public static long starttimetemp = 0l;
    public static long stoptimetemp = 0l;

    /**
     * 设置区域版本，并据此切换服务器类型
     */
    public static void setAreaVerson(String areaVerson) {
        // The value is stored before the switch, so unknown codes are kept in areaVerson even
        // though serverType is left alone.
        StaticConfig.areaVerson = areaVerson;
        // A null argument throws NullPointerException here, after areaVerson has already been set
        // to null.
        switch (areaVerson) {
            case "":
            case "cn":
            case "hk":
            case "fra":
            case "hk2":
            case "hk3":
            case "hk4":
            case "mum":
            case "fra2":
            case "fra3":
            case "fra4":
            case "mum2":
            case "mum3":
            case "mum4":
                // Every code in this group, including the empty string, selects oldServer. For
                // example, setAreaVerson("hk2") sets serverType to "SE".
                serverType = oldServer;
                break;
            // Only "us" selects asrServer: setAreaVerson("us") sets serverType to "PRO".
            case "us":
                serverType = asrServer;
                break;
            // Any other code keeps the previous serverType. After "us", a call with "xyz" leaves
            // it at "PRO".
            default:
                break;
        }
    }
}
