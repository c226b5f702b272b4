/*
 * Saves the chosen language code to language.txt under fileDir.CONFIGDIR, replacing any earlier
 * contents, and then fills StaticConfig's user-facing message strings for that language. The exact
 * code "ZH" selects Chinese text, and any other value selects English. A failed write is ignored,
 * so the in-memory strings are still switched for this run even when the choice was not saved.
 */
package com.calnotix.audiorecord;

import com.calnotix.audiorecord.common.fileDir;

import java.io.FileWriter;
import java.io.IOException;

public class selectLanguage {
    /**
     * str must not be null: writing a null string throws NullPointerException, which the
     * IOException catch does not handle.
     */
    public static void selectLA(String str ) {
        try {
            // Passing false truncates the file, so it only ever holds the latest code, e.g. "ZH"
            // or "EN".
            FileWriter fw = new FileWriter(fileDir.CONFIGDIR + "language.txt", false);
            fw.write(str);
            fw.close();
        } catch (IOException ex) {

        }
        // The comparison is case-sensitive, so "zh" or "Zh" falls through to the English branch.
        if (str.equals("ZH")) {
            StaticConfig.PositiveButtonStr="确认";
            StaticConfig.WaitingMessageStr="等待中";
            StaticConfig.CannotcreatedirMessageStr="无法创建目录：";
            StaticConfig.unabletostartrecordMessageStr=" 无法开始录音";
            StaticConfig.noidunabletostartsessionMessageStr="没有id，无法启动录音";
            StaticConfig.unabletostartsessionMessageStr="无法启动录音，文本无效，或存在已完成的录音，请检查";
            StaticConfig.RecordingMessageStr="录音中";
            StaticConfig.PleaseAuthorizeMessageStr="请授权软件使用麦克风用于录音";
            StaticConfig.SelectAuthorizationMessageStr="选择ok->跳转到系统设置->选择权限->开启";
            StaticConfig.PleaseStorageMessageStr="请授权软件使用存储";
            StaticConfig.nofilenameMessageStr="文件名不存在";
            StaticConfig.nofileMessageStr="文件不存在";
            StaticConfig.LenghincorrectMessageStr="长度不正确";
            StaticConfig.SignalistooshortMessageStr="声音太短";
            StaticConfig.FileerrorMessageStr="文件错误";
            StaticConfig.NomemoryforlongspeechMessageStr="内存不足";
            StaticConfig.FilereaderrorMessageStr="文件读取错误";
            StaticConfig.FailtoclosefileMessageStr="关闭文件失败";
            StaticConfig.nospeechMessageStr="没有声音";
            StaticConfig.PlkesiungreenMessageStr="点击停止按钮时请保持静默";
            StaticConfig.PlkesiunredMessageStr="请在倒数结束后发声";
            StaticConfig.SpeechistooshortMessageStr="声音过短!!";
            StaticConfig.speakloudlyMessageStr="声音过大!";
            StaticConfig.recordinginenvironmentMessageStr="请在安静环境录音!";
            StaticConfig.speechisnoisyMessageStr="留意噪声来源";
            StaticConfig.PleasespeakloudlyMessageStr="声音过小!";
            // The lines are separated by "\n" with a trailing newline, so each instruction shows
            // on its own line where the message is displayed.
            StaticConfig.settingAlertMessage="周围环境保持安静。\n不要靠近各类电器，包括空调、风扇、电脑。\n发音时不要出现其他杂音，例如无关说话声、咳嗽声、音乐声、汽车鸣笛等各类杂音。\n";
            StaticConfig.delaySubmit="请在一分钟后在提交";
            StaticConfig.textMinLength10 = "请输入多于10个文字";
        } else {
            StaticConfig.PositiveButtonStr="OK";
            StaticConfig.WaitingMessageStr="Waiting";
            StaticConfig.CannotcreatedirMessageStr="Can not create dir:";
            StaticConfig.unabletostartrecordMessageStr=" unable to start record";
            StaticConfig.noidunabletostartsessionMessageStr="no id, unable to start session";
            StaticConfig.unabletostartsessionMessageStr="unable to start session, script invalid, or a same session exist and finished, please check";
            StaticConfig.RecordingMessageStr="Recording";
            StaticConfig.PleaseAuthorizeMessageStr="Voice Recorder will access your microphone for recording！";
            StaticConfig.SelectAuthorizationMessageStr="Select OK -> Move To Setting Page -> Select Authorization -> Open";
            StaticConfig.PleaseStorageMessageStr="Please Authorize the Storage！";
            StaticConfig.nofilenameMessageStr="no file name";
            StaticConfig.nofileMessageStr="no file";
            StaticConfig.LenghincorrectMessageStr="Lengh incorrect";
            StaticConfig.SignalistooshortMessageStr="Signal is too short";
            StaticConfig.FileerrorMessageStr="File error";
            StaticConfig.NomemoryforlongspeechMessageStr="No memory for long speech";
            StaticConfig.FilereaderrorMessageStr="File read error";
            StaticConfig.FailtoclosefileMessageStr="Fail to close file";
            StaticConfig.nospeechMessageStr="no speech.";
            StaticConfig.PlkesiungreenMessageStr="Please keep silent after click stop button";
            StaticConfig.PlkesiunredMessageStr="Please keep silent when the red light!";
            StaticConfig.SpeechistooshortMessageStr="Speech is too short!!";
            StaticConfig.speakloudlyMessageStr="Please don't speak loudly!";
            StaticConfig.recordinginenvironmentMessageStr="Please recording in a quiet environment!";
            StaticConfig.speechisnoisyMessageStr="Check noise source";
            StaticConfig.PleasespeakloudlyMessageStr="Please speak loudly!";
            StaticConfig.settingAlertMessage="Keep your surroundings quiet.\n" +
                    "Stay away from all kinds of electrical appliances, including air conditioners, fans, computers, etc.\n" +
                    "Avoid other noises during speaking, such as irrelevant speech, coughing, music, car whistle, etc.\n";
            StaticConfig.delaySubmit="Please submit in a minute";
            StaticConfig.textMinLength10 = "Please enter more than 10 characters";
        }
    }
}
