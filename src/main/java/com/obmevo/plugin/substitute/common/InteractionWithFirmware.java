/*
 * Builds the byte frames the app sends to the firmware, and defines the command codes, device
 * types and status values used in both directions. Each make...Cmd method creates an str_fm_t with
 * a head code, may put ASCII digits into its body, and sets checksum through makeCheckSum before
 * returning fm.toByteArray(). Every builder except makeAskSerialCmd and makeUsbPowerCmd also sets
 * RsvSum through makeRsvSum from the device serial. A2F codes head the frames built here, and F2A
 * codes are the heads that MessageReadCommon.readMsg switches on.
 */
package com.obmevo.plugin.substitute.common;

public class InteractionWithFirmware{
	/**
	 * These equal the 97 and 13 moduli that makeRsvSum applies as literals.
	 */
	public static final int CHECK_MODULUS_FIRST = 0x61;
	public static final int CHECK_MODULUS_SECOND = 0x0D;
	public static final int STATUS_PWR_ON = 1;//表示电源开
	public static final int STATUS_PWR_OFF = 0;//表示电源关
	public static final int STATUS_MAN_IR_ON = 1;//表示人体感应打开
	public static final int STATUS_MAN_IR_OFF = 0;//表示人体感应关闭
	public static final int CONNECT_ON = 1;//表示检测设备在位
	public static final int CONNECT_OFF = 0;//表示检测设备离位
	public static final byte XFDZ = (byte)69;//csr1032消防底座设备类型
	public static final byte QMUB_VK = (byte)71;//csr1032针式USB接口设备类型
	public static final byte YXKZ_VK = (byte)75;//csr1032控制板类型
	
	/**
	 * Head code of frames whose body[15] readMsg stores as the board type flag.
	 */
	public static final byte MAIN_BOARD = (byte)70;
	
	/**
	 * In each A2F/F2A pair below, the reply code is the request code plus one.
	 */
	public static final byte A2F_AskSerial = (byte)48;
	public static final byte F2A_SendSerial = (byte)49;
	public static final byte A2F_AskKeyStatus = (byte)54;
	public static final byte F2A_SendKeyStatus = (byte)55;
	
	public static final byte F2A_433M = (byte)63;
	
	public static final byte A2F_AdjAng = (byte)50;	//广播，调节倾斜角度
	public static final byte F2A_AdjAngAck = (byte)51;
	public static final byte A2F_AskManIrStatus = (byte)52;	//询问人体感应状态
	public static final byte F2A_SendManIrStatus = (byte)53;	//人体感应状态通知
	
	public static final byte A2F_433M = (byte)64;
	public static final byte F2A_COMPLETE = (byte)65;
	public static final byte A2F_PowerCmd = (byte)56;	//主控板发送关机或开机
	public static final byte F2A_PowerCmdAck = (byte)57;//对关机或开机通知的确认
	
	public static final byte A2F_LedModeCmd = (byte)58;//控制led
	public static final byte F2A_LedModeCmdAck = (byte)59;//对led控制的确认
	
	public static final byte A2F_IrdaKeyCmd = (byte)60;//控制红外
	public static final byte F2A_IrdaKeyCmdAck = (byte)61;//对红外通知的确认
	
	//心跳包
	public static final byte A2F_HEARTBEAT = (byte)62;
	
	public static final int MAX_FM_BODY_LEN = 16;
	/**
	 * makeRsvSum reads serial bytes up to index 11, and readMsg copies this many body bytes as the
	 * serial.
	 */
	public static final int MAX_SERIAL_LEN = 12;
	
	/**
	 * Adds flag1-flag4, head, rsv and every body byte into a byte that wraps modulo 256. It then
	 * keeps the low nibble and maps it to an ASCII hex digit, '0'-'9' or 'A'-'F'. Example: a low
	 * nibble of 11 gives 48 + 11 = 59, which is above 0x39, so 59 + 7 = 66, 'B'. The checksum and
	 * RsvSum fields are not part of the sum.
	 */
	public static byte makeCheckSum(str_fm_t fm)
	{
		byte sum = 0;		
		try
		{
			sum += fm.flag1;
			sum += fm.flag2;
			sum += fm.flag3;
			sum += fm.flag4;
			sum += fm.head;
			sum += fm.rsv;
			for(int i = 0; i < fm.body.length; i++)
			{
				sum += fm.body[i];
			}
			sum &= 0x0F;
			sum += 48;
			if(sum > 0x39)
			{
				sum += 7;
			}
			
		}catch (Exception e)
		{
		}
		
		return sum;
	}
	
	/**
	 * Reads the ASCII digits at indices 5-7 and 9-11 of the serial as two numbers from 0 to 999
	 * and multiplies them. It reduces the product modulo 97 and then modulo 13, and maps the
	 * result 0-12 to '0'-'9' or 'A'-'C'. Example: "123" and "045" give 123 * 45 = 5535, 5535 % 97
	 * = 6, 6 % 13 = 6, 48 + 6 = 54, '6'. A serial shorter than 12 bytes throws inside the try, and
	 * the method then returns 0.
	 */
	public static byte makeRsvSum(byte[] photonDeviceId)
	{
		byte rsvSum = 0;
		try
		{
			//发送rsv效验和，使用硬件序列号第5-7位和第9-11位组成的两个三位数相乘
			short num1 = 0, num2 = 0;
			num1 = (short)((photonDeviceId[5] - 48)*100 + (photonDeviceId[6] - 48)*10 + (photonDeviceId[7] - 48)*1);
			num2 = (short)((photonDeviceId[9] - 48)*100 + (photonDeviceId[10] - 48)*10 + (photonDeviceId[11] - 48)*1);
			// The product can reach 999 * 999 = 998001, so it is held in an int, not a short.
			int product = num1 * num2;
			num1 = (short)(product % 97);
			num1 = (short)(num1 % 13);
			num1 += 48;
			if(num1 > 0x39)
			{
				num1 += 7;
			}
			rsvSum = (byte)num1;
		}catch (Exception e)
		{
		}
		
		return rsvSum;
	}
	
	public static byte[] makeAskSerialCmd()
	{
		// Needs no serial argument, so no RsvSum is set.
		str_fm_t fm = new str_fm_t(A2F_AskSerial);
		//计算CHECKSUM
		fm.checksum = makeCheckSum(fm);
		
		byte[] fmbuffer = fm.toByteArray();
		return fmbuffer;
	}
	
	/**
	 * 调节角度命令
	 * @param ang 角度包
	 * @param photonDeviceId 只需要最后的序列号为了计算rsv 效验和
	 * @return
	 */
	public static byte[] makeAdjAngCmd(str_ang_t ang, byte[] photonDeviceId)
	{
		str_fm_t fm = new str_fm_t(A2F_AdjAng);
		//设置角度
		byte[] angbuf = ang.toByteArray();
		// Copies every angle byte into body, so an angle buffer longer than body would throw
		// ArrayIndexOutOfBoundsException.
		for(int i = 0; i < angbuf.length; i++)
		{
			fm.body[i] = angbuf[i];
		}
		
		//计算CHECKSUM
		fm.checksum = makeCheckSum(fm);
		
		//设置rsv和
		fm.RsvSum = makeRsvSum(photonDeviceId);
		
		byte[] fmbuffer = fm.toByteArray();
		return fmbuffer;
	}
	
	public static byte[] makeAskManIrStatusCmd(byte[] photonDeviceId)
	{
		str_fm_t fm = new str_fm_t(A2F_AskManIrStatus);
		//计算CHECKSUM
		fm.checksum = makeCheckSum(fm);
		//设置rsv和
		fm.RsvSum = makeRsvSum(photonDeviceId);
		
		byte[] fmbuffer = fm.toByteArray();
		return fmbuffer;
	}
	
	/**
	 * 询问按键状态命令
	 */
	public static byte[] makeAskKeyStatusCmd(byte[] photonDeviceId)
	{
		str_fm_t fm = new str_fm_t(A2F_AskKeyStatus);
		//计算CHECKSUM
		fm.checksum = makeCheckSum(fm);
		//设置rsv和
		fm.RsvSum = makeRsvSum(photonDeviceId);
		
		byte[] fmbuffer = fm.toByteArray();
		return fmbuffer;
	}
	
	/**
	 * 电源开关命令，序列号为空时返回null
	 */
	public static byte[] makePowerCmd(int status, byte[] photonDeviceId)
	{
		// Only an empty array returns null. A null array throws NullPointerException here, and a
		// non-empty array shorter than 12 bytes gets RsvSum 0.
		if(photonDeviceId.length <= 0)
		{
			return null;
		}
		str_fm_t fm = new str_fm_t(A2F_PowerCmd);
		// Adding 48 turns STATUS_PWR_ON (1) or STATUS_PWR_OFF (0) into ASCII '1' or '0'.
		fm.body[0] = (byte)(status + 48);
		//计算CHECKSUM
		fm.checksum = makeCheckSum(fm);
		//设置rsv和
		fm.RsvSum = makeRsvSum(photonDeviceId);
		
		byte[] fmbuffer = fm.toByteArray();
		return fmbuffer;
	}
	
	/**
	 * 控制板电源开关命令，序列号为空时返回null
	 */
	public static byte[] makeYXPowerCmd(int status, byte[] photonDeviceId)
	{
		if(photonDeviceId.length <= 0)
		{
			return null;
		}
		// The control-board device type serves as the head code in place of A2F_PowerCmd, with the
		// same body layout.
		str_fm_t fm = new str_fm_t(YXKZ_VK);
		fm.body[0] = (byte)(status + 48);
		//计算CHECKSUM
		fm.checksum = makeCheckSum(fm);
		//设置rsv和
		fm.RsvSum = makeRsvSum(photonDeviceId);
		
		byte[] fmbuffer = fm.toByteArray();
		return fmbuffer;
	}
	
	/**
	 * USB接口设备电源开关命令，不设置rsv和
	 */
	public static byte[] makeUsbPowerCmd(int status)
	{
		// Takes no serial, so RsvSum keeps whatever value str_fm_t gives it.
		str_fm_t fm = new str_fm_t(QMUB_VK);
		fm.body[0] = (byte)(status + 48);
		//计算CHECKSUM
		fm.checksum = makeCheckSum(fm);
		byte[] fmbuffer = fm.toByteArray();
		return fmbuffer;
	}
	
	public static byte[] makeLedModeCmd(byte v1,byte v2,byte v3,
			byte v4, byte v5, byte v6, byte[] photonDeviceId)
	{
		str_fm_t fm = new str_fm_t(A2F_LedModeCmd);
		// Each value is offset by 48, so 0-9 become ASCII '0'-'9'; values above 9 become other
		// characters.
		fm.body[0] = (byte)(v1 + 48);
		fm.body[1] = (byte)(v2 + 48);
		fm.body[2] = (byte)(v3 + 48);
		fm.body[3] = (byte)(v4 + 48);
		fm.body[4] = (byte)(v5 + 48);
		fm.body[5] = (byte)(v6 + 48);
		//计算CHECKSUM
		fm.checksum = makeCheckSum(fm);
		//设置rsv和
		fm.RsvSum = makeRsvSum(photonDeviceId);
		
		byte[] fmbuffer = fm.toByteArray();
		return fmbuffer;
	}
	
	public static byte[] makeIrdaKeyCmd(byte[] photonDeviceId)
	{
		str_fm_t fm = new str_fm_t(A2F_IrdaKeyCmd);
		//计算CHECKSUM
		fm.checksum = makeCheckSum(fm);
		//设置rsv和
		fm.RsvSum = makeRsvSum(photonDeviceId);
		
		byte[] fmbuffer = fm.toByteArray();
		return fmbuffer;
	}	
	/**
	 * 心跳包命令
	 */
	public static byte[] makeHeartBeatCmd(byte[] photonDeviceId)
	{
		str_fm_t fm = new str_fm_t(A2F_HEARTBEAT);
		//计算CHECKSUM
		fm.checksum = makeCheckSum(fm);
		//设置rsv和
		fm.RsvSum = makeRsvSum(photonDeviceId);
		
		byte[] fmbuffer = fm.toByteArray();
		return fmbuffer;
	}
	
	
}
