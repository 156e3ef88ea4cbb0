/*
 * Talks to RAK415 modules over UDP: Scan broadcasts a search string to port 55555 from local port
 * 55556 and gathers 43-byte replies, while each other public method sends one command frame and
 * waits for one reply. A command method first calls LTSP_CMD, which frames the payload, opens the
 * shared socket with a 2-second receive timeout and sends; the method then receives on that
 * socket, checks the XOR byte and the echoed command byte, and closes it. Socket, buffers and the
 * timeout flag are all static, so only one call may run at a time.
 */
package com.example.rak415_scan_config;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class RAK415_Scan_Config {
	private static int searchdesport = 55555;//UDP广播的目的端口
	private static int searchsrcport = 55556;//UDP广播的源端口
	/**
	 * Opened by Scan or LTSP_CMD and closed by the public method waiting for replies; every call
	 * binds local port 55556 anew.
	 */
	private static DatagramSocket udp_socket = null;
	private static byte[]Boardcast;    //广播内容
	private static String Boardcast_msg="@LT_WIFI_DEVICE@";//广播搜索字符串
	private static Timer timer=null;
	private static TimerTask task ;
	private static int count;
	/**
	 * Number of filled rows in Rak415Info, which is also the index of the next free row.
	 */
	private static int line=0;
	private static byte[]empty=new byte[0];
	private static DatagramPacket BoardCast_data;//广播数据包
	private static DatagramPacket RecvPacket; //数据接收包
    private static byte[]RecvBuf;
    /**
     * Ends each receive loop: the scan timer sets it after seven ticks, and command methods set it
     * on the first non-empty reply.
     */
    private static boolean timeout=false;
	public static byte[][]Rak415Info;

	public static byte[][] Scan(String IP)//搜索指定网段内RAK415信息
	{
		if(IP!=null)
		{
			// Fresh table of 100 rows of 43 bytes per scan; rows past line stay zero-filled and
			// the whole table is returned.
			Rak415Info=new byte[100][43];
			count=0;				//清零扫描次数
			line=0;					//清零扫描行数
			timeout=false;			//扫描未超时
			Boardcast=Boardcast_msg.getBytes();
			BoardCast_data=new DatagramPacket(Boardcast, Boardcast.length);
			try {
				udp_socket = new DatagramSocket(searchsrcport);
				// A receive that waits one second with no reply throws and ends the scan loop.
				udp_socket.setSoTimeout(1000);
				BoardCast_data.setAddress(InetAddress.getByName(IP));
				BoardCast_data.setPort(searchdesport);
				if(timer==null)//如果定时器未在运行
				{
					timer = new Timer();
					task=new TimerTask() 
					{
						@Override
						public void run() 
						{
				            try //每隔200ms发送数据
				            {
				            	// Ticks come every 200 ms from time 0, so broadcasts go out at 0,
				            	// 200, 400, 600 and 800 ms; ticks at 1000 and 1200 ms only count,
				            	// and the 1200 ms tick (count reaching 7) stops the scan.
				            	if(count<5&&BoardCast_data!=null)
				                	udp_socket.send(BoardCast_data);
							} 
				            catch (IOException e) 
				            {
								e.printStackTrace();
							} 
							count++;		//更新广播发送次数
							if (count == 7) //如果计时满7次
							{
								timeout=true;	//设置本次接收超时  
								if (timer != null) 
								{
									timer.cancel();
									timer = null;
									task.cancel();
									task=null;
								}
								count = 0;
							}
						}
					};
					timer.schedule(task,0, 200);	//开始计时			
				}
			} catch (Exception e1) {}
			RecvBuf=new byte[43];
			RecvPacket=new DatagramPacket(RecvBuf,RecvBuf.length);//接收设备返回信息
			while(!timeout)
			{
				try 					                      
				{
					udp_socket.receive(RecvPacket); //接收信息 
					boolean mac=false;
					// A reply whose bytes 36 to 41 match a stored row is a repeat and is dropped,
					// so each device appears once.
					for(int i=0;i<line;i++)//如果接收的信息有重复则舍弃
					{
						if(Rak415Info[i][36]==RecvBuf[36]&&
							Rak415Info[i][37]==RecvBuf[37]&&
							Rak415Info[i][38]==RecvBuf[38]&&
							Rak415Info[i][39]==RecvBuf[39]&&
							Rak415Info[i][40]==RecvBuf[40]&&
							Rak415Info[i][41]==RecvBuf[41])
						{
							mac=true;
						}
					}		
					if(!mac)
					{
						String[]Ipaddress=RecvPacket.getAddress().toString().replace("/", "").split("\\.");//解析设备的IP地址
						// An address that does not split into four parts ends the scan and returns
						// the rows gathered so far.
						if(Ipaddress.length!=4)
							return Rak415Info;
						RecvBuf[32]=(byte)Integer.parseInt(Ipaddress[0]);
						RecvBuf[33]=(byte)Integer.parseInt(Ipaddress[1]);
						RecvBuf[34]=(byte)Integer.parseInt(Ipaddress[2]);
						RecvBuf[35]=(byte)Integer.parseInt(Ipaddress[3]);
						// A reply beyond row 100 would index past the table; that exception is
						// caught below and ends the loop.
						for(int k=0;k<43;k++)
						{
							Rak415Info[line][k]=RecvBuf[k];
						}
						line++;
					}
					if(line==0)//如果第一个数据为空
					{
						String[]Ipaddress=RecvPacket.getAddress().toString().replace("/", "").split("\\.");//解析设备的IP地址
						if(Ipaddress.length!=4)
							return Rak415Info;
						RecvBuf[32]=(byte)Integer.parseInt(Ipaddress[0]);
						RecvBuf[33]=(byte)Integer.parseInt(Ipaddress[1]);
						RecvBuf[34]=(byte)Integer.parseInt(Ipaddress[2]);
						RecvBuf[35]=(byte)Integer.parseInt(Ipaddress[3]);
						for(int k=0;k<43;k++)
						{
							Rak415Info[0][k]=RecvBuf[k];
						}
						line++;
					}
				} catch (IOException e) 
				{
					break;
				} catch (Exception e1) 
				{
					break;
				}
			}
			if(udp_socket!=null)
				udp_socket.close(); //关闭UDP套接字
		}
		return Rak415Info;
	}
	
	public static boolean Certificate(String username,String password,String IP)//RAK415用户验证 
	{
		// Clears the flag a finished scan left true, so this receive loop can run.
		timeout=false;
		boolean Admin_OK=false;
		String admin="user_name="+username+"&user_password="+password;
		byte[]admin_data=admin.getBytes();
		LTSP_CMD((byte)0X0F,admin_data,IP);
		RecvBuf=new byte[7];
		RecvPacket=new DatagramPacket(RecvBuf,RecvBuf.length);//接收设备返回信息
		while(!timeout)
		{
			try
			{
				udp_socket.receive(RecvPacket);
				int Recv_len=RecvPacket.getLength();
				if(Recv_len>0)//设备有返回数据
				{
					timeout=true;
					if(Xor(RecvBuf,Recv_len))
					{
						if(RecvBuf[0]==0x0F)//接收帧分类
						{
							// Byte 4 of the 7-byte reply is 0 when the operation succeeded.
							if(RecvBuf[4]==0)//操作成功
							{
								Admin_OK=true;
							}
						}
					}
				}
			} catch (IOException e) {break;}catch (Exception e) {break;}
		}
		if(udp_socket!=null)
			udp_socket.close(); //关闭UDP套接字
		return Admin_OK;
	}
	
	public static String Get_Version(String IP)
	{
		timeout=false;
		String version="";
		LTSP_CMD((byte)0X06,empty,IP);
		RecvBuf=new byte[100];
		RecvPacket=new DatagramPacket(RecvBuf,RecvBuf.length);//接收设备返回信息
		while(!timeout)
		{
			try
			{
				udp_socket.receive(RecvPacket);
				int Recv_len=RecvPacket.getLength();
				if(Recv_len>0)//设备有返回数据
				{
					timeout=true;
					if(Xor(RecvBuf,Recv_len))
					{
						if(RecvBuf[0]==0x06)//接收帧分类
						{
							// Bytes 2 and 3 hold the payload length low byte first, as LTSP_CMD
							// writes them; the version is that length less 15, starting at 21
							// (6-byte header plus 15). Length bytes 0x1F,0x00 give 31-15 = 16
							// bytes from index 21.
							byte[]version_data=new byte[(RecvBuf[3]*256+RecvBuf[2]-15)];
							int version_length=version_data.length;
							for(int i=0;i<version_length;i++)
							{
								version_data[i]=RecvBuf[21+i];
							}
							version=new String(version_data);
						}
					}
				}
			} catch (IOException e) {break;}catch (Exception e) {break;}
		}
		if(udp_socket!=null)
			udp_socket.close(); //关闭UDP套接字
		return version;
	}
	
	public static String Get_Config(String IP)
	{
		timeout=false;
		String configdata="";
		LTSP_CMD((byte)0X03,empty,IP);
		RecvBuf=new byte[2000];
		RecvPacket=new DatagramPacket(RecvBuf,RecvBuf.length);//接收设备返回信息
		while(!timeout)
		{
			try
			{
				udp_socket.receive(RecvPacket);
				int Recv_len=RecvPacket.getLength();
				if(Recv_len>0)//设备有返回数据
				{
					timeout=true;
					if(Xor(RecvBuf,Recv_len))
					{
						if(RecvBuf[0]==0x03)//接收帧分类
						{
							// The text lies between the 6-byte header and the trailing XOR byte: a
							// 57-byte reply yields 57-7 = 50 bytes from index 6, decoded as
							// GB2312.
							byte[]buf=new byte[Recv_len-7];
							System.arraycopy(RecvBuf,6,buf,0,Recv_len-7);
							configdata=new String(buf,"gb2312");
						}
					}
				}
			}catch (IOException e) {break;}catch (Exception e) {break;}
		}
		if(udp_socket!=null)
			udp_socket.close(); //关闭UDP套接字
		return configdata;

	}
	
	public static boolean Config(String config,String IP)
	{
		timeout=false;
		boolean config_ok=false;
		byte[]config_data;
		try {
			config_data = config.getBytes("gb2312");
			LTSP_CMD((byte)0X05,config_data,IP);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		RecvBuf=new byte[7];
		RecvPacket=new DatagramPacket(RecvBuf,RecvBuf.length);//接收设备返回信息
		while(!timeout)
		{
			try
			{
				udp_socket.receive(RecvPacket);
				int Recv_len=RecvPacket.getLength();
				if(Recv_len>0)//设备有返回数据
				{
					timeout=true;
					if(Xor(RecvBuf,Recv_len))
					{
						if(RecvBuf[0]==0x05)//接收帧分类
						{
							// Success needs only a valid checksum and the echoed 0x05; no other
							// reply byte is read.
							config_ok=true;
						}
					}
				}
			} catch (IOException e) {break;}catch (Exception e) {break;}
		}
		if(udp_socket!=null)
			udp_socket.close(); //关闭UDP套接字
		return config_ok;
	}
	
	/**
	 * Same exchange as Config, with command 0x01 and no payload.
	 */
	public static boolean Reset(String IP)//复位RAK415
	{
		timeout=false;
		boolean reset_ok=false;
		LTSP_CMD((byte)0X01,empty,IP);
		RecvBuf=new byte[7];
		RecvPacket=new DatagramPacket(RecvBuf,RecvBuf.length);//接收设备返回信息
		while(!timeout)
		{
			try
			{
				udp_socket.receive(RecvPacket);
				int Recv_len=RecvPacket.getLength();
				if(Recv_len>0)//设备有返回数据
				{
					timeout=true;
					if(Xor(RecvBuf,Recv_len))
					{
						if(RecvBuf[0]==0x01)//接收帧分类
						{
							reset_ok=true;
						}
					}
				}
			} catch (IOException e) {break;}catch (Exception e) {break;}
		}
		if(udp_socket!=null)
			udp_socket.close(); //关闭UDP套接字
		return reset_ok;
	}
	
	/**
	 * Command 0x02 with no payload; true only if a reply with a valid checksum echoes 0x02.
	 */
	public static boolean FACReset(String IP)//恢复出厂设置
	{
		timeout=false;
		boolean facreset_ok=false;
		LTSP_CMD((byte)0X02,empty,IP);
		RecvBuf=new byte[7];
		RecvPacket=new DatagramPacket(RecvBuf,RecvBuf.length);//接收设备返回信息
		while(!timeout)
		{
			try
			{
				udp_socket.receive(RecvPacket);
				int Recv_len=RecvPacket.getLength();
				if(Recv_len>0)//设备有返回数据
				{
					timeout=true;
					if(Xor(RecvBuf,Recv_len))
					{
						if(RecvBuf[0]==0x02)//接收帧分类
						{
							facreset_ok=true;
						}
					}
				}
			} catch (IOException e) {break;}catch (Exception e) {break;}
		}
		if(udp_socket!=null)
			udp_socket.close(); //关闭UDP套接字
		return facreset_ok;
	}

	/**
	 * Frame layout: command, 0, payload length low and high bytes, 0, 0, payload, then an XOR byte
	 * over everything before it. Command 0x06 with no payload gives 06 00 00 00 00 00 06. Each
	 * call opens a new socket that the caller must close.
	 */
	private static void LTSP_CMD(byte CMD,byte[]data,String IP)//RAK415 UDP配置命令
	{
		byte[] sendata= new byte[(data.length+6+1)]; 
		sendata[0]=CMD;
		sendata[1]=0;
		sendata[2]=(byte)(data.length&0x00FF);
		sendata[3]=(byte)((data.length>>8)&0x00FF);
		sendata[4]=0;
		sendata[5]=0;
		for(int i=0;i<data.length;i++)
		{
			sendata[6+i]=data[i];
		}
		sendata[sendata.length-1]=Xor_Sum(sendata,sendata.length);
		try {
            try {
				udp_socket = new DatagramSocket(searchsrcport);
				udp_socket.setSoTimeout(2000);
			} catch (SocketException e1) {
				e1.printStackTrace();
			}
			DatagramPacket dataPacket = new DatagramPacket(sendata, sendata.length);
			dataPacket.setAddress(InetAddress.getByName(IP));
			dataPacket.setPort(searchdesport);
			try {
				if(udp_socket!=null)
					udp_socket.send(dataPacket);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * XORs the first Xor_SumLen-1 bytes, leaving out the last slot, which will hold the result.
	 */
	private static byte Xor_Sum(byte[]Xor_SumArray,int Xor_SumLen)
	{
		int xor_sum=0;
		for(int i=0;i<Xor_SumLen-1;i++)
		{
			int a=Xor_SumArray[i];
			xor_sum=xor_sum^a;
		}
		return (byte)xor_sum;
	}

	/**
	 * Recomputes the XOR over all but the last received byte and compares it with that byte; a
	 * length of 0 indexes -1, which the catch turns into false.
	 */
	private static boolean Xor(byte[]XorArray,int XorLen)//异或校验
	{
		int xor_sum=0;
		boolean xor_successful=false;
		try
		{
			for(int i=0;i<XorLen-1;i++)
			{
				int a=XorArray[i];
				xor_sum=xor_sum^a;
			}
			if(xor_sum==XorArray[XorLen-1])
			{
				xor_successful=true;
			}  
		}catch(Exception e)
		{
			xor_successful=false;
		}
		return xor_successful;
	}
}
