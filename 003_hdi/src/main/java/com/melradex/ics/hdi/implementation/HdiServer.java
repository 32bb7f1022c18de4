/*
 * Carries HDI API calls over TCP to a server on the local machine. Each call packs a request id
 * and its arguments into a WireRequest, writes it, then reads a fixed-size WireResponse whose
 * first int is an error code. The one Socket is opened lazily by ensureConnect, which handshakes
 * by reading a greeting int and echoing it back. read and write each drop the socket and retry
 * once after an I/O failure, and request write plus response read run inside synchronized(this) so
 * callers sharing the socket cannot interleave bytes. Nonzero error codes become HdiException,
 * with base code and text fetched from the server for codes above 619, and the pack/unpack helpers
 * fix the field order of composite structures on the wire.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IAddress;
import com.melradex.ics.hdi.model.IBcmExtensions;
import com.melradex.ics.hdi.model.IEvent;
import com.melradex.ics.hdi.model.IIflowRev2;
import com.melradex.ics.hdi.model.IIflowRev3;
import com.melradex.ics.hdi.model.ILogEvent;
import com.melradex.ics.hdi.model.IMipsCpuInfo;
import com.melradex.ics.hdi.model.IMipsDevice;
import com.melradex.ics.hdi.model.ITcbRev0;
import com.melradex.ics.hdi.model.ITcbRev1;
import com.melradex.ics.hdi.model.ITcbRev2;
import com.melradex.ics.hdi.model.ITcbRev3;
import com.melradex.ics.hdi.model.ITcbRev4;
import com.melradex.ics.hdi.model.ITcbRevAll;
import com.melradex.ics.hdi.model.ITraceModeCopy;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Each instance owns at most one connection. The socket field is the only connection state that
 * changes: it is set to null whenever an I/O error or close() drops the link, so the next read or
 * write reconnects.
 */
public class HdiServer {

	/**
	 * Any value above zero makes tryToConnect append each connection attempt to a debug file.
	 * Zero, the default, leaves that logging off.
	 */
	int debugLogLevel=0;
	/**
	 * Pass -1 to make ensureConnect scan the default port range; any other value is the only port
	 * tried. No connection is made here; the first read or write opens it.
	 */
	public HdiServer(int useTcpPort){
		this.useTcpPort=useTcpPort;
	}
	
	/* HdiServer implements hdiuser API remotely over a tcp connection. */
	
	final static int HDI_SERVER_PORT_RANGE_START=52503;  /* TCP port that server will listen on. */
	/**
	 * With the start port above, the scan covers ports 52503 through 52512 in order and stops at
	 * the first one that completes the greeting.
	 */
	final static int HDI_SERVER_PORTS_TO_TRY=10;         /* Number of consecutive ports the server will try. */

	/* Greeting code sent from server to client for verification. */
	final static int HDI_CLIENT_SERVER_GREETING_CODE=0xf2257664; 
	
	/* Constants for HdiWire structs.  These constants make it easier to pack bytes in and out of the wire directly. */
	final static int HDI_WIRE_RESPONSE_OFFSET_ERR=0;
	/**
	 * The response error code is one 4-byte int at offset 0, which checkResponseErr consumes
	 * before any payload field.
	 */
	final static	int HDI_WIRE_RESPONSE_SIZE_ERR=4;
	
	final static int HDI_WIRE_SIZE_REG_INFO_NAME=32;
	/**
	 * A register info record is the 32-byte name followed by one more 4-byte field, 36 bytes in
	 * all.
	 */
	final static int HDI_WIRE_SIZE_REG_INFO=HDI_WIRE_SIZE_REG_INFO_NAME+4;
		
	static final	int HDI_LEN_CONFIG_NAME=64;     	/* Length limit on name strings */
	static final	int HDI_LEN_CONFIG_VALUE=1024;
	static final	int HDI_LEN_TEAM_NAME        =128;
	
	static final	int HDI_PCSAMP_COUNTS_PER_PAGE=256;	/* Countsets per page */
    
	static final	int HDI_MAX_CBT_CONDITIONS=16;
	
	/**
	 * Null means there is no live connection. ensureConnect treats null as the signal to connect,
	 * and every failure path in read, write and close resets the field to null.
	 */
	Socket socket=null;
	/**
	 * The value -1 selects the port scan in ensureConnect; this field is set only by the
	 * constructor.
	 */
	int useTcpPort=-1;
	
	   /**
	    * A request id is the first int of every request and must match the server's numbering
	    * exactly. The values are not contiguous (for example 223 to 230 and 232 to 233 are
	    * skipped), so a new id cannot be inferred from its position in this list.
	    */
	   static final int HDI_WIRE_REQUEST_ID_HdiVersion                                          =0;
	   /**
	    * Sent by getErrorTextFromServer for error codes above 619.
	    */
	   static final int HDI_WIRE_REQUEST_ID_HdiErrorText                                        =1;
	   static final int HDI_WIRE_REQUEST_ID_HdiLogLevelSet                                      =2;
	   static final int HDI_WIRE_REQUEST_ID_HdiLogLevelGet                                      =3;
	                                                                                 
	   /**
	    * Each iterator request below takes an iterator handle as its first argument; see the
	    * iterator* methods further down.
	    */
	   static final int HDI_WIRE_REQUEST_ID_HdiIteratorNext                                     =4;
	   static final int HDI_WIRE_REQUEST_ID_HdiIteratorPrev                                     =5;
	   static final int HDI_WIRE_REQUEST_ID_HdiIteratorHasNext                                  =6;
	   static final int HDI_WIRE_REQUEST_ID_HdiIteratorHasPrev                                  =7;
	   static final int HDI_WIRE_REQUEST_ID_HdiIteratorClose                                    =8;
	   static final int HDI_WIRE_REQUEST_ID_HdiIteratorOpenClone                                =9;
	   static final int HDI_WIRE_REQUEST_ID_HdiIteratorEqual                                    =10;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiProbesScan                                       =11;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbesOpen                                       =12;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeOpenBySerialNumber                          =13;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeOpenByIpAddress                             =14;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeOpenByNetworkName                           =15;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeOpenById                                    =16;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeIdGet                                       =17;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeClose                                       =18;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTypeGet                                     =19;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeCommInterfaceGet                            =20;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeSerialNumberGet                             =21;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeIpAddressGet                                =22;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeNetworkNameGet                              =23;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeConnectionSet                               =24;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeConnectionGet                               =25;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTckRateSet                                  =26;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTckRateGet                                  =27;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTckThrottleSet                              =28;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTckThrottleGet                              =29;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeStopStateSet                                =30;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeStopStateGet                                =31;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeJtagChainSet                                =32;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeJtagChainGet                                =33;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeJtagInit                                    =34;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeJtagFlush                                   =35;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeOwnerGet                                    =36;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeOwnerDrop                                   =37;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeSelfTestRun                                 =38;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTckRateTest                                 =39;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeJtagChainScan                               =40;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeJtagChainScanTotal                          =41;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeJtagChainValidate                           =42;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeNetworkSet                                  =43;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeNetworkGet                                  =44;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTapReset                                    =45;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeIr                                          =46;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeDr                                          =47;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeShift                                       =48;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeShiftX                                      =49;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTraverse                                    =50;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeSignalSet                                   =51;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeSignalGet                                   =52;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTeamCreate                                  =53;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTeamDestroy                                 =54;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTeamExecute                                 =55;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTeamDeviceAdd                               =56;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTeamDeviceRemove                            =57;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTeamDeviceAllRemove                         =58;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTeamList                                    =59;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTeamDeviceList                              =60;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceOpen                                       =61;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceInit                                       =62;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceClose                                      =63;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceJtagChainIndexGet                          =64;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceVpeSet                                     =65;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceVpeNumberGet                               =66;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceResetOnConnectSet                          =67;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceResetOnConnectGet                          =68;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceResetDurationSet                           =69;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceResetDurationGet                           =70;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCpuInfoGet                                 =71;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCpuTypeGet                                 =72;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceEndianGet                                  =73;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceReset                                      =74;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceGoFromReset                                =75;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceGo                                         =76;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceHalt                                       =77;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceStep                                       =78;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceRunStateGet                                =79;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceInstructionExecute                         =80;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceBreakCause                                 =81;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceRegisterTotalGet                           =82;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceRegisterSet                                =83;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceRegisterGet                                =84;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceRegisterListSet                            =85;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceRegisterListGet                            =86;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCoprocessorRegisterSet                     =87;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCoprocessorRegisterGet                     =88;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCoprocessorControlRegisterSet              =89;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCoprocessorControlRegisterGet              =90;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceSetShadowRegisterSet                       =91;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceShadowRegisterGet                          =92;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceHardwareRegisterGet                        =93;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryRead                                 =94;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryWrite                                =95;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryDisassemble                          =96;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryDisassembleInstruction               =97;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryAssemble                             =98;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryCompare                              =99;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryCopy                                 =100;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemorySearch                               =101;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemorySum                                  =102;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryLoad                                 =103;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryFileSave                             =104;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceAddressTranslate                           =105;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryCacheAdd                             =106;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryCacheRemove                          =107;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryCacheInit                            =108;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryCacheInvalidate                      =109;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryCacheAllRemove                       =110;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryCacheAllInit                         =111;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryCacheAllInvalidate                   =112;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceMemoryCacheList                            =113;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceBreakpointAdd                              =114;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceBreakpointRemove                           =115;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceBreakpointEnable                           =116;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceBreakpointDisable                          =117;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceBreakpointAllRemove                        =118;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceBreakpointAllEnable                        =119;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceBreakpointAllDisable                       =120;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceBreakpointList                             =121;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceBreakpointAfterResetSet                    =122;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceBreakpointAfterResetGet                    =123;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTraceModeSet                               =124;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTraceModeGet                               =125;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTraceRawInfoGet                            =126;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTraceMdiInfoGet                            =127;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTraceTmInfoGet                             =128;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTraceCmInfoGet                             =129;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTraceRawGet                                =130;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTraceMdiGet                                =131;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTraceTmGet                                 =132;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTraceCmGet                                 =133;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTracingSet                                 =134;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTracingGet                                 =135;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTraceFind                                  =136;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTcVisibleSet                               =137;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTcVisibleGet                               =138;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTcEjtagGet                                 =139;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTcCountGet                                 =140;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTcStateGet                                 =141;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTcRunModeSet                               =142;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTcRunModeGet                               =143;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDevicePcSampConfigurationSet                     =144;
	   static final int HDI_WIRE_REQUEST_ID_HdiDevicePcSampConfigurationGet                     =145;
	   static final int HDI_WIRE_REQUEST_ID_HdiDevicePcSampRegionAdd                            =146;
	   static final int HDI_WIRE_REQUEST_ID_HdiDevicePcSampRegionRemove                         =147;
	   static final int HDI_WIRE_REQUEST_ID_HdiDevicePcSampRegionClear                          =148;
	   static final int HDI_WIRE_REQUEST_ID_HdiDevicePcSampRegionAllClear                       =149;
	   static final int HDI_WIRE_REQUEST_ID_HdiDevicePcSampStart                                =150;
	   static final int HDI_WIRE_REQUEST_ID_HdiDevicePcSampStop                                 =151;
	   static final int HDI_WIRE_REQUEST_ID_HdiDevicePcSampClear                                =152;
	   static final int HDI_WIRE_REQUEST_ID_HdiDevicePcSampStatusGet                            =153;
	   static final int HDI_WIRE_REQUEST_ID_HdiDevicePcSampResultsGet                           =154;
	   static final int HDI_WIRE_REQUEST_ID_HdiDevicePcSampResultsTotalGet                      =155;
	   static final int HDI_WIRE_REQUEST_ID_HdiDevicePcSampTraceToPcsamp                        =156;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTriggerNumberGet                           =157;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTriggerSet                                 =158;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTriggerGet                                 =159;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTriggerClear                               =160;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTriggerEnable                              =161;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTriggerDisable                             =162;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTriggerAllClear                            =163;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTcbTrigNumberGet                           =164;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTcbTrigSet                                 =165;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTcbTrigGet                                 =166;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTcbTrigAllClear                            =167;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCbtStopWatchGet                            =168;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCbtStopWatchClear                          =169;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCbtStopWatchModeSet                        =170;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCbtStopWatchModeGet                        =171;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCbtPassCounterGet                          =172;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCbtPassCounterInfoGet                      =173;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCbtPrimedChoicesGet                        =174;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCbtQualifiedChoicesGet                     =175;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCbtTupleChoicesGet                         =176;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCbtStopWatchChoicesGet                     =177;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCbtBpPrimingConditionSet                   =178;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCbtBpPrimingConditionGet                   =179;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceFlashOpen                                  =180;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceFlashClose                                 =181;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceFlashClear                                 =182;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceFlashAllClear                              =183;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceFlashRegionAdd                             =184;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceFlashRegionRemove                          =185;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceFlashFlashReset                            =186;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceFlashChipErase                             =187;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceFlashSectorErase                           =188;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceFlashProtect                               =189;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceFlashUnprotect                             =190;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceFlashInitialize                            =191;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceFlashRegionList                            =192;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCacheOperation                             =193;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCacheRead                                  =194;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCacheInstructionExecute                    =195;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCacheTagArrayRead                          =196;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCacheTagArrayWrite                         =197;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceCacheInvalidate                            =198;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTlbSet                                     =199;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTlbGet                                     =200;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiEventStreamCreate                                =201;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiEventStreamDeviceSubscribe                       =202;
	   static final int HDI_WIRE_REQUEST_ID_HdiEventStreamDeviceUnsubscribe                     =203;
	   static final int HDI_WIRE_REQUEST_ID_HdiEventStreamProbeSubscribe                        =204;
	   static final int HDI_WIRE_REQUEST_ID_HdiEventStreamProbeUnsubscribe                      =205;
	   static final int HDI_WIRE_REQUEST_ID_HdiEventStreamRead                                  =206;
	   static final int HDI_WIRE_REQUEST_ID_HdiEventStreamClose                                 =207;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceConfigSet                                  =208;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceConfigGet                                  =209;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceConfigList                                 =210;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceFirmwareInfoGet                            =211;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceProcessorNumberGet                         =212;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTraceModeDefaultGet                        =213;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiEventStreamSubscribe                             =214;
	   static final int HDI_WIRE_REQUEST_ID_HdiEventStreamUnsubscribe                           =215;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceIr                                         =216;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceDr                                         =217;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDevicePcSampRegionList                           =218;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiLogToEventStreams                                =219;
	   static final int HDI_WIRE_REQUEST_ID_HdiLogToFile                                        =220;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTeamAllDestroy                              =221;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDevicePcSampResultPagesGet                       =222;
	                                                                                 
	   /**
	    * Sent by getBaseErrorFromServer to map an error code above 619 to its base code.
	    */
	   static final int HDI_WIRE_REQUEST_ID_HdiBaseErrorGet                                     =231;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceBulkRegisterListGet                        =234;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTraceRawChunkGet                           =235;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTraceTimeStampGet                          =238;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeTeamRename                                  =239;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeLicenseGet                                  =240;
	   static final int HDI_WIRE_REQUEST_ID_HdiProbeLicenseSet                                  =241;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceProcessorMultiplexedGet                    =244;
	                                                                                 
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceDmActivate                                 =245;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceDmSuspend                                  =246;
	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceTraceRawFilteredOnSourceId                 =247;

	   static final int HDI_WIRE_REQUEST_ID_HdiDeviceHwTraceModeGet                             =250;
	
	/**
	 * Read n bytes from the connection and place them in dest[] starting
	 * at index offset.
	 * Will try to reconnect once if the connection has been lost since last call.
	 * 
	 * @param dest
	 * @param offset
	 * @param numbytes
	 * @throws HdiException
	 */
	public void read(byte[] dest, int offset, int numbytes) throws HdiException{
		// At most two attempts are made. The first IOException drops the socket and loops, so
		// ensureConnect opens a fresh connection; the second becomes an HdiException. An
		// HdiException thrown by ensureConnect is not caught here and ends the call at once.
		for(int i=0;i<2;i++){
			try{
			   ensureConnect();
			   // doRead advances only its own copy of offset, so a retry fills dest again from the
			   // original offset on the new connection.
			   doRead(socket.getInputStream(),dest,offset,numbytes);
			   return;
			}
			catch(IOException e){
				if(socket!=null)
				   try {
					// A failure to close is ignored because the socket is discarded either way.
					socket.close();
				} catch (IOException ignore) {}
				socket=null;
				// i is 0 on the first failure, so only the second consecutive failure throws.
				if(i>0) throw IOExceptionToHdiException(e);
				/* retry */
			}
		}
	}
	/**
	 * Every transport failure is reported as code 218, with the IOException kept as the nested
	 * cause.
	 */
	HdiException IOExceptionToHdiException(IOException nested){
		return makeHdiException(218, nested);
	}
	
	
	/**
	 * Uses the same two-attempt reconnect pattern as read; on retry the whole src range is written
	 * again on the new connection.
	 */
	public void write(byte[] src, int offset, int numbytes) throws HdiException{
		for(int i=0;i<2;i++){
			try{
			   ensureConnect();
			   socket.getOutputStream().write(src, offset, numbytes);
			   return;			
			}
			catch(IOException e){
				if(socket!=null)
				   try {
					socket.close();
				} catch (IOException ignore) {}
				socket=null;
				if(i>0) throw IOExceptionToHdiException(e);
				/* retry */
			}
		}

	}
	/**
	 * Read the error code in the first int in the packet and throw
	 * an HdiException if the error code is nonzero indicating an
	 * error on the server side.
	 * @param msg
	 * @throws HdiException
	 */
	public void checkResponseErr(WireResponse msg) throws HdiException{
		// Consumes the first int of msg, so callers must call this before unpacking any payload
		// field.
		int err=msg.unpackInt();
		checkErr(err);
	}
	
	public void checkErr(int err) throws HdiException{
		// Zero means success. Any other value becomes an exception, and building it may itself
		// query the server for codes above 619.
		if(err!=0){
			throw makeHdiException(err,null);
		}
	}
	HdiException makeHdiException(int errcode,Throwable nested){
		// For high codes both lookups can make server round trips. Each one falls back to a local
		// value on HdiException instead of throwing it, so a broken connection still yields an
		// exception object.
		return new HdiException(getBaseError(errcode), getErrorText(errcode,false),nested);
	}
	private int getBaseError(int errcode){
		int baseError=errcode;
		// Codes up to 619 are their own base code, and only higher codes are sent to the server.
		// If that request fails, the original code is kept. Example: 700 asks the server, while 35
		// returns 35 without any I/O.
		if(errcode > 619)
			try {
				baseError=getBaseErrorFromServer(errcode);
			} catch (HdiException e) {
				baseError=errcode;
			}
		return baseError;
	}
	private String getErrorText(int errcode, boolean reEntered){
		// This default is returned for negative codes. It is also returned when a server lookup
		// fails during the re-entered second pass.
		String text="Unknown error (bad error code)";

		if (errcode >= 0) {
			// Codes 0 to 619 come from the local table; higher codes need a server request.
			if (errcode > 619) { 
				try {
					text=getErrorTextFromServer(errcode);
				} catch (HdiException e) {
					// On failure, the text for the failure's own code is used instead. reEntered
					// limits this to one level of recursion, so a lookup that keeps failing cannot
					// loop.
					if (!reEntered) {
						text= getErrorText(e.getCode(), true);
					}
				}
			}
			else {
			  // errcode is between 0 and 619 here and is used directly as the table index.
			  text=HdiErrorCodeLookup.errorTable[errcode];
			}
		}
		return text;
	}
	private String getErrorTextFromServer(int errcode) throws HdiException {
		// The response buffer is 4 bytes of error code plus 512 bytes holding a zero-terminated
		// string.
		WireRequest req=new WireRequest(this);
		WireResponse resp=new WireResponse(this, 512+4);
		req.packInt(HDI_WIRE_REQUEST_ID_HdiErrorText);
		req.packInt(errcode);
		// Write and read happen under one lock so another thread's request cannot slip between
		// them. Java monitors are reentrant, so this also works when reached from checkErr inside
		// another synchronized block, as in iteratorNext.
		synchronized(this){
			req.write();
			resp.read();
		}
		// Only resp is used after the lock is released; the error check comes before the string is
		// unpacked.
		checkResponseErr(resp);
		return resp.unpackZeroTerminatedString();
	}
	private int getBaseErrorFromServer(int errcode) throws HdiException {
		WireRequest req=new WireRequest(this);
		// The response is the error code followed by the base error int, 8 bytes.
		WireResponse resp=new WireResponse(this, 4+4);
		req.packInt(HDI_WIRE_REQUEST_ID_HdiBaseErrorGet);
		req.packInt(errcode);
		synchronized(this){
			req.write();
			resp.read();
		}
		checkResponseErr(resp);
		// Reached only when the server reported success, because checkResponseErr throws
		// otherwise.
		return resp.unpackInt();
	}
	public void writeRequestId(int id) throws HdiException{
		// Encodes id least significant byte first: id 250 becomes FA 00 00 00, and 0x01020304
		// becomes 04 03 02 01.
		byte[] wire=new byte[4];
		wire[0]=(byte)(id & 0xff);
		wire[1]=(byte)((id>>8) & 0xff);
		wire[2]=(byte)((id>>16) & 0xff);
		wire[3]=(byte)((id>>24) & 0xff);
		// Goes through write, so it gets the same reconnect-and-retry behaviour as any other
		// request.
		write(wire, 0, wire.length);
	}
	public void close(){
		// After this the field is null, so a later read or write connects again instead of
		// failing.
		if(socket!=null){
			try {
				socket.close();
			} catch (IOException ignore) {}
			socket=null;
		}
	}
	void doRead(InputStream stream,byte[] dest,int offset,int numbytes) throws IOException{
		int left=numbytes;
		// InputStream.read may return fewer bytes than requested, so this loops until numbytes
		// have arrived. Example: for 8 bytes, a read of 3 leaves 5 and moves offset by 3, then a
		// read of 5 finishes. A count of 0 returns at once without touching the stream.
		while(left!=0){
			int chunk=stream.read(dest, offset, left);
			// A negative count means end of stream. Throwing IOException here lets the caller's
			// retry logic drop the socket.
			if(chunk<0) throw new IOException("Connection closed before the full response arrived");
			left-=chunk;
			offset+=chunk;
		}
	}
	IEvent buildEvent(WireResponse eventContent){
		IEvent event=null;
		// The common header is read in wire order: source, probe id, device index, type, ECR
		// value, then PC as a long. The source and type ints are enum ordinals, so the enum
		// declarations must keep the server's ordering.
		IEvent.Source source=IEvent.Source.values()[eventContent.unpackInt()];
		int probeId=eventContent.unpackInt();
		int deviceIndex=eventContent.unpackInt();
		IEvent.Type type=IEvent.Type.values()[eventContent.unpackInt()];
		int ecrValue=eventContent.unpackInt();
		long pcValue=eventContent.unpackLong();
		
		// Log events carry a subtype and fixed-length text after the header; every other type
		// carries a break cause int instead.
		switch(type){
		case HDI_EVENT_LOG:
			ILogEvent.SubType logType=ILogEvent.SubType.values()[eventContent.unpackInt()];
			// The text always occupies 512 bytes in the payload, whatever its actual length.
			String text=eventContent.unpackFixedLengthString(512);
			event=new LogEvent(text, logType, source, probeId, deviceIndex);
			break;
		default:
			IMipsDevice.BreakCause cause=IMipsDevice.BreakCause.HDI_BKPT_NONE_YET;
			int ordinal = eventContent.unpackInt();
			// An ordinal at or past the length of BreakCause keeps the HDI_BKPT_NONE_YET default
			// instead of indexing out of range.
			if(ordinal<IMipsDevice.BreakCause.values().length) {
				cause=IMipsDevice.BreakCause.values()[ordinal];
			}
			event=new Event(type, source, probeId, deviceIndex, ecrValue, pcValue, cause);
			break;
		}
		return event;
	}

	/**
	 * Get the (next) logEvent from the stream.
	 * If quashException is true, will return a null instead of throwing an exception as it finds the end
	 * of the stream.
	 * @param quashException
	 * @return
	 * @throws HdiException
	 */
	WireResponse iteratorNext(int hIterator,boolean quashException) throws HdiException{
		// The 8-byte header holds the error code and the payload size. On success, a second
		// response of exactly that size is read and returned unparsed for the caller to unpack.
		WireRequest req=new WireRequest(this);
		WireResponse resp=new WireResponse(this,8);
		req.packInt(HDI_WIRE_REQUEST_ID_HdiIteratorNext);
		req.packInt(hIterator);
		// Both reads stay inside one lock because the payload length is known only from the
		// header, and no other request may run in between.
		synchronized(this){
			req.write();
			resp.read();
			// The error code is checked here rather than through checkResponseErr because on
			// success a second read must follow on the same locked connection.
			int errcode=resp.unpackInt();
			if(errcode==0){
				int payloadSize=resp.unpackInt();
				WireResponse respPayload=new WireResponse(this,payloadSize);
				respPayload.read();
				return respPayload;
			}
			// Code 219 is suppressed only when quashException is true, and that case falls through
			// to return null. Any other nonzero code throws even with quashException set.
			if(errcode!=219||!quashException){
				checkErr(errcode);
			}
		}
		// Reached only when the suppressible code came back and quashException was true.
		return null;
	}
	
	/**
	 * Get the previous LogEvent from the stream.
	 * If quashException is true, will return a null instead of throwing an exception as it finds the end
	 * of the stream.
	 * @param quashException
	 * @return
	 * @throws HdiException
	 */
	WireResponse iteratorPrev(int hIterator,boolean quashException) throws HdiException{
		// Mirrors iteratorNext step for step, except that the code that may be suppressed is 220.
		WireRequest req=new WireRequest(this);
		WireResponse resp=new WireResponse(this,8);
		req.packInt(HDI_WIRE_REQUEST_ID_HdiIteratorPrev);
		req.packInt(hIterator);
		synchronized(this){
			req.write();
			resp.read();
			int errcode=resp.unpackInt();
			if(errcode==0){
				int payloadSize=resp.unpackInt();
				WireResponse respPayload=new WireResponse(this,payloadSize);
				respPayload.read();
				return respPayload;
			}
			// With quashException true, code 220 yields null; any other nonzero code throws.
			if(errcode!=220||!quashException){
				checkErr(errcode);
			}
		}
		return null;
	}
	
	void iteratorClose(int hIterator) throws HdiException{
		WireRequest req=new WireRequest(this);
		// The close response is just the 4-byte error code, with no payload.
		WireResponse resp=new WireResponse(this,4);
		req.packInt(HDI_WIRE_REQUEST_ID_HdiIteratorClose);
		req.packInt(hIterator);
		synchronized(this){
			req.write();
			resp.read();
		}
		checkResponseErr(resp);
	}
	
	boolean iteratorHasNext(int hIterator) throws HdiException{
		WireRequest req=new WireRequest(this);
		// The response is the error code followed by a flag int; any nonzero flag counts as true.
		WireResponse resp=new WireResponse(this,8);
		req.packInt(HDI_WIRE_REQUEST_ID_HdiIteratorHasNext);
		req.packInt(hIterator);
		synchronized(this){
			req.write();
			resp.read();
		}
		checkResponseErr(resp);
		return resp.unpackInt()!=0;
	}
	boolean iteratorHasPrev(int hIterator) throws HdiException{
		WireRequest req=new WireRequest(this);
		WireResponse resp=new WireResponse(this,8);
		req.packInt(HDI_WIRE_REQUEST_ID_HdiIteratorHasPrev);
		req.packInt(hIterator);
		synchronized(this){
			req.write();
			resp.read();
		}
		checkResponseErr(resp);
		return resp.unpackInt()!=0;
	}
	/**
	 * Clone a logEvent iterator which holds the current state of the logEventStream at the time it
	 * is cloned.
	 * @return id of new log event iterator
	 * @throws HdiException
	 */
	int iteratorClone(int hIterator) throws HdiException{
		// The 8-byte response is the error code followed by the handle of the new iterator.
		WireRequest req=new WireRequest(this);
		WireResponse resp=new WireResponse(this,8);
		req.packInt(HDI_WIRE_REQUEST_ID_HdiIteratorOpenClone);
		req.packInt(hIterator);
		synchronized(this){
			req.write();
			resp.read();
		}
		checkResponseErr(resp);
		return resp.unpackInt();
	}
	/**
	 * The server compares the two handles; the result is true when the returned int is nonzero.
	 */
	boolean iteratorEqual(int hIt1,int hIt2) throws HdiException{
		WireRequest req=new WireRequest(this);
		WireResponse resp=new WireResponse(this,8);
		req.packInt(HDI_WIRE_REQUEST_ID_HdiIteratorEqual);
		req.packInt(hIt1);
		req.packInt(hIt2);
		synchronized(this){
			req.write();
			resp.read();
		}
		checkResponseErr(resp);
		return resp.unpackInt()!=0;
	}
	/**
	 * Layout: offset as a long, then the type and space ordinals, the ASID override flag, the
	 * ASID, and the check-cache flag. unpackAddress must read exactly this order.
	 */
	void packAddress(WireRequest req,IAddress addr){
		req.packLong(addr.getOffset());
		req.packInt(addr.getType().ordinal());
		req.packInt(addr.getSpace().ordinal());
		req.packInt(addr.isOverrideAsid()?1:0);
		req.packInt(addr.getAsid());
		req.packInt(addr.isCheckCache()?1:0);
	}
	IAddress unpackAddress(WireResponse resp){
		Address addr=new Address();
		addr.setOffset(resp.unpackLong());
		// Ordinals index the enums directly, so IAddress.Type and IAddress.Space must keep the
		// server's order.
		addr.setType(IAddress.Type.values()[resp.unpackInt()]);
		addr.setSpace(IAddress.Space.values()[resp.unpackInt()]);
		addr.setOverrideAsid(resp.unpackInt()!=0);
		addr.setAsid(resp.unpackInt());
		addr.setCheckCache(resp.unpackInt()!=0);
		return addr;
	}
	
	/**
	 * Writes 19 ints in this order: booleans as 1 or 0, and the last two as enum ordinals.
	 * unpackTcbRevAll reads the same sequence back.
	 */
	void packTcbRevAll(WireRequest req,ITcbRevAll rev) throws HdiException{
		req.packInt(rev.getTcbRev());
		req.packInt(rev.isDebug()?1:0);
		req.packInt(rev.isException()?1:0);
		req.packInt(rev.isSupervisor()?1:0);
		req.packInt(rev.isKernel()?1:0);
		req.packInt(rev.isUser()?1:0);
		req.packInt(rev.getTraceSpecificAsid());
		req.packInt(rev.isTraceAllProcesses()?1:0);
		req.packInt(rev.getSyncPeriod());
		req.packInt(rev.isOffChip()?1:0);
		req.packInt(rev.isCycleAccurate()?1:0);
		req.packInt(rev.isInhibitOverflow()?1:0);
		req.packInt(rev.isAllBranches()?1:0);
		req.packInt(rev.isCalibrationMode()?1:0);
		req.packInt(rev.isEnableInitially()?1:0);
		req.packInt(rev.isHwDebugMode()?1:0);
		req.packInt(rev.isEnableTrace()?1:0);
		req.packInt(rev.getClockRatio().ordinal());
		req.packInt(rev.getOnChipToFrom().ordinal());
	}
	ITcbRevAll unpackTcbRevAll(WireResponse resp) throws HdiException{
		TcbRevAll rev=new TcbRevAll();
		rev.setTcbRev(resp.unpackInt());
		// Any nonzero int is taken as true, matching the 1/0 encoding used on the pack side.
		rev.setDebug(resp.unpackInt()!=0);
		rev.setException(resp.unpackInt()!=0);
		rev.setSupervisor(resp.unpackInt()!=0);
		rev.setKernel(resp.unpackInt()!=0);
		rev.setUser(resp.unpackInt()!=0);
		rev.setTraceSpecificAsid(resp.unpackInt());
		rev.setTraceAllProcesses(resp.unpackInt()!=0);
		rev.setSyncPeriod(resp.unpackInt());
		rev.setOffChip(resp.unpackInt()!=0);
		rev.setCycleAccurate(resp.unpackInt()!=0);
		rev.setInhibitOverflow(resp.unpackInt()!=0);
		rev.setAllBranches(resp.unpackInt()!=0);
		rev.setCalibrationMode(resp.unpackInt()!=0);
		rev.setEnableInitially(resp.unpackInt()!=0);
		rev.setHwDebugMode(resp.unpackInt()!=0);
		rev.setEnableTrace(resp.unpackInt()!=0);
		rev.setClockRatio(ITcbRevAll.ClockRatios.values()[resp.unpackInt()]);
		rev.setOnChipToFrom(ITcbRevAll.OnChipTrace.values()[resp.unpackInt()]);
		return rev;
	}
	

	/**
	 * The whole structure is one int, the ordinal of the mode enum.
	 */
	void packTcbRev0(WireRequest req,ITcbRev0 rev) throws HdiException{
		req.packInt(rev.getMode().ordinal());
	}
	ITcbRev0 unpackTcbRev0(WireResponse resp){
		TcbRev0 rev=new TcbRev0();
		rev.setMode(ITcbRev0.Mode.values()[resp.unpackInt()]);
		return rev;
	}

	/**
	 * Sixteen fields, one int each. The order must match unpackTcbRev1 and the server exactly.
	 */
	void packTcbRev1(WireRequest req,ITcbRev1 rev) throws HdiException{
		req.packInt(rev.isCapturePc()?1:0);
		req.packInt(rev.isCaptureLoadAddresses()?1:0);
		req.packInt(rev.isCaptureStoreAddresses()?1:0);
		req.packInt(rev.isCaptureLoadDataCycles()?1:0);
		req.packInt(rev.isCaptureStoreDataCyles()?1:0);
		req.packInt(rev.isInstMiss()?1:0);
		req.packInt(rev.isLoadStoreMiss()?1:0);
		req.packInt(rev.isFuncCallReturn()?1:0);
		req.packInt(rev.isRecordImLsmFcr()?1:0);
		req.packInt(rev.getProcessorId());
		req.packInt(rev.isTraceAllCpus()?1:0);
		req.packInt(rev.getTraceSpecificCpu());
		req.packInt(rev.isTraceAllTcs()?1:0);
		req.packInt(rev.getTraceSpecificTc());
		req.packInt(rev.isTraceTcInfo()?1:0);
		req.packInt(rev.isStopWhenFull()?1:0);
	}
	ITcbRev1 unpackTcbRev1(WireResponse resp){
		TcbRev1 rev=new TcbRev1();
		rev.setCapturePc(resp.unpackInt()!=0);
		rev.setCaptureLoadAddresses(resp.unpackInt()!=0);
		rev.setCaptureStoreAddresses(resp.unpackInt()!=0);
		rev.setCaptureLoadDataCycles(resp.unpackInt()!=0);
		rev.setCaptureStoreDataCyles(resp.unpackInt()!=0);
		rev.setInstMiss(resp.unpackInt()!=0);
		rev.setLoadStoreMiss(resp.unpackInt()!=0);
		rev.setFuncCallReturn(resp.unpackInt()!=0);
		rev.setRecordImLsmFcr(resp.unpackInt()!=0);
		rev.setProcessorId(resp.unpackInt());
		rev.setTraceAllCpus(resp.unpackInt()!=0);
		rev.setTraceSpecificCpu(resp.unpackInt());
		rev.setTraceAllTcs(resp.unpackInt()!=0);
		rev.setTraceSpecificTc(resp.unpackInt());
		rev.setTraceTcInfo(resp.unpackInt()!=0);
		rev.setStopWhenFull(resp.unpackInt()!=0);
		return rev;
	}

	/**
	 * Ten ints: five settings first, then the five port control values in port order.
	 */
	void packTcbRev2(WireRequest req,ITcbRev2 rev) throws HdiException{
		req.packInt(rev.isWriteBackCycles()?1:0);
		req.packInt(rev.isInhibitOverflow()?1:0);
		req.packInt(rev.getTimingInfoLevel());
		req.packInt(rev.isEnableTraceInitially()?1:0);
		req.packInt(rev.isAddrTraceEnable()?1:0);
		req.packInt(rev.getPort0Control());
		req.packInt(rev.getPort1Control());
		req.packInt(rev.getPort2Control());
		req.packInt(rev.getPort3Control());
		req.packInt(rev.getPort4Control());
	}
	ITcbRev2 unpackTcbRev2(WireResponse resp){
		TcbRev2 rev=new TcbRev2();
		rev.setWriteBackCycles(resp.unpackInt()!=0);
		rev.setInhibitOverflow(resp.unpackInt()!=0);
		rev.setTimingInfoLevel(resp.unpackInt());
		rev.setEnableTraceInitially(resp.unpackInt()!=0);
		rev.setAddrTraceEnable(resp.unpackInt()!=0);
		rev.setPort0Control(resp.unpackInt());
		rev.setPort1Control(resp.unpackInt());
		rev.setPort2Control(resp.unpackInt());
		rev.setPort3Control(resp.unpackInt());
		rev.setPort4Control(resp.unpackInt());
		return rev;
	}

	void packTcbRev3(WireRequest req,ITcbRev3 rev) throws HdiException{
		req.packInt(rev.getPmTraceCounters());
		req.packInt(rev.isPmSyncPoints()?1:0);
		req.packInt(rev.isPmBkptTrigger()?1:0);
		req.packInt(rev.isPmFuncCallReturn()?1:0);
		req.packInt(rev.isPmOverflow()?1:0);
		req.packInt(rev.isFilteredDataTrace()?1:0);
		req.packInt(rev.isEnhancedInstComplete()?1:0);
		req.packInt(rev.isSystemTraceEnable()?1:0);
		req.packInt(rev.isSystemTraceCapture()?1:0);
		// getTcbsys is cast to int to fit its single int slot, and unpackTcbRev3 reads it back as
		// an int.
		req.packInt((int)rev.getTcbsys());
	}
	ITcbRev3 unpackTcbRev3(WireResponse resp){
		TcbRev3 rev=new TcbRev3();
		rev.setPmTraceCounters(resp.unpackInt());
		rev.setPmSyncPoints(resp.unpackInt()!=0);
		rev.setPmBkptTrigger(resp.unpackInt()!=0);
		rev.setPmFuncCallReturn(resp.unpackInt()!=0);
		rev.setPmOverflow(resp.unpackInt()!=0);
		rev.setFilteredDataTrace(resp.unpackInt()!=0);
		rev.setEnhancedInstComplete(resp.unpackInt()!=0);
		rev.setSystemTraceEnable(resp.unpackInt()!=0);
		rev.setSystemTraceCapture(resp.unpackInt()!=0);
		rev.setTcbsys(resp.unpackInt());
		return rev;
	}

	void packTcbRev4(WireRequest req,ITcbRev4 rev) throws HdiException{
		req.packInt(rev.getMsaDataTrace());
	}
	ITcbRev4 unpackTcbRev4(WireResponse resp){
		TcbRev4 rev=new TcbRev4();
		rev.setMsaDataTrace(resp.unpackInt());
		return rev;
	}

	/**
	 * Seven flags, each sent as 1 or 0 in the order unpackIflowRev2 reads them.
	 */
	void packIflowRev2(WireRequest req,IIflowRev2 ifrev2) throws HdiException{
		req.packInt(ifrev2.getEnableSpecialTrace()?1:0);
		req.packInt(ifrev2.getDeltaCycleMode()?1:0);
		req.packInt(ifrev2.getBreakpointMatch()?1:0);
		req.packInt(ifrev2.getFilteredDataTrace()?1:0);
		req.packInt(ifrev2.getExcCallReturn()?1:0);
		req.packInt(ifrev2.getFuncCallReturn()?1:0);
		req.packInt(ifrev2.getExtendedFilteredDataTrace()?1:0);
	}
	IIflowRev2 unpackIflowRev2(WireResponse resp){
		IflowRev2 ifrev2=new IflowRev2();
		ifrev2.setEnableSpecialTrace(resp.unpackInt()!=0);
		ifrev2.setDeltaCycleMode(resp.unpackInt()!=0);
		ifrev2.setBreakpointMatch(resp.unpackInt()!=0);
		ifrev2.setFilteredDataTrace(resp.unpackInt()!=0);
		ifrev2.setExcCallReturn(resp.unpackInt()!=0);
		ifrev2.setFuncCallReturn(resp.unpackInt()!=0);
		ifrev2.setExtendedFilteredDataTrace(resp.unpackInt()!=0);
		return ifrev2;
	}

	/**
	 * The ASID and guest values go out as plain ints, and the two "all" settings as 1/0 flags.
	 */
	void packIflowRev3(WireRequest req,IIflowRev3 ifrev3) throws HdiException{
		req.packInt(ifrev3.getTraceSpecificAsid());
		req.packInt(ifrev3.getTraceAllProcesses()?1:0);
		req.packInt(ifrev3.getTraceSpecificGuest());
		req.packInt(ifrev3.getTraceAllGuests()?1:0);
	}
	IIflowRev3 unpackIflowRev3(WireResponse resp){
		IflowRev3 ifrev3=new IflowRev3();
		ifrev3.setTraceSpecificAsid(resp.unpackInt());
		ifrev3.setTraceAllProcesses(resp.unpackInt()!=0);
		ifrev3.setTraceSpecificGuest(resp.unpackInt());
		ifrev3.setTraceAllGuests(resp.unpackInt()!=0);
		return ifrev3;
	}

	/**
	 * Three flags followed by the trigger type and mask as plain ints.
	 */
	void packBcmExtensions(WireRequest req,IBcmExtensions bcm) throws HdiException{
		req.packInt(bcm.getErrorMode()?1:0);
		req.packInt(bcm.getCompactTrace()?1:0);
		req.packInt(bcm.getFuncCallReturn()?1:0);
		req.packInt(bcm.getTriggerType());
		req.packInt(bcm.getTriggerMask());
	}
	IBcmExtensions unpackBcmExtensions(WireResponse resp) throws HdiException{
		BcmExtensions bcm=new BcmExtensions();
		bcm.setErrorMode(resp.unpackInt()!=0);
		bcm.setCompactTrace(resp.unpackInt()!=0);
		bcm.setFuncCallReturn(resp.unpackInt()!=0);
		bcm.setTriggerType(resp.unpackInt());
		bcm.setTriggerMask(resp.unpackInt());
		return bcm;
	}
	
	/**
	 * The sub-structures are written back to back with no length or tag, in this order: revAll,
	 * rev0 to rev4, iflow rev2 and rev3, then BCM. unpackTraceMode must consume them in the same
	 * order, so a field added to any part shifts every later one.
	 */
	void packTraceMode(WireRequest req,ITraceModeCopy tm) throws HdiException{
		packTcbRevAll(req, tm.getRevAll());
		packTcbRev0(req, tm.getRev0());
		packTcbRev1(req, tm.getRev1());
		packTcbRev2(req, tm.getRev2());
		packTcbRev3(req, tm.getRev3());
		packTcbRev4(req, tm.getRev4());
		packIflowRev2(req, tm.getIfRev2());
		packIflowRev3(req, tm.getIfRev3());
		packBcmExtensions(req, tm.getBcm());
	}
	
	/**
	 * Each unpack call advances resp, so these assignments cannot be reordered; the nine parts are
	 * then combined into one TraceModeCopy.
	 */
	ITraceModeCopy unpackTraceMode(WireResponse resp) throws HdiException{
		ITcbRevAll revAll=unpackTcbRevAll(resp);
		ITcbRev0 rev0=unpackTcbRev0(resp);
		ITcbRev1 rev1=unpackTcbRev1(resp);
		ITcbRev2 rev2=unpackTcbRev2(resp);
		ITcbRev3 rev3=unpackTcbRev3(resp);
		ITcbRev4 rev4=unpackTcbRev4(resp);
		IIflowRev2 ifrev2=unpackIflowRev2(resp);
		IIflowRev3 ifrev3=unpackIflowRev3(resp);
		IBcmExtensions bcm=unpackBcmExtensions(resp);
		return new TraceModeCopy(revAll,rev0,rev1,rev2,rev3,rev4,ifrev2,ifrev3,bcm);
	}
	/**
	 * The read sequence here defines the CPU info layout and must match the server's record
	 * exactly, including the fields read and discarded further down.
	 */
	IMipsCpuInfo unpackMipsCpuInfo(WireResponse resp) throws HdiException{
		MipsCpuInfo info=new MipsCpuInfo();
		// Enum fields arrive as ordinals and index values() directly.
		info.setCpuCore(IMipsCpuInfo.Type.values()[resp.unpackInt()]);
		info.setCpuType(resp.unpackInt());
		info.setVendor(IMipsCpuInfo.CpuVendor.values()[resp.unpackInt()]);
		info.setInstructionSet(IMipsCpuInfo.CpuInstructionSet.values()[resp.unpackInt()]);
		/* CPU parameters. */
		info.setPrid(resp.unpackInt());
		info.setNumRegs(resp.unpackInt());		
		info.setNumInstBkpts(resp.unpackInt());
		info.setNumDataBkpts(resp.unpackInt());
		info.setNumTcbTrig(resp.unpackInt());
		info.setPdtrace(resp.unpackInt()!=0);
		info.setAsidInstBkpts(resp.unpackInt()!=0);
		info.setAsidDataBkpts(resp.unpackInt()!=0); 
		info.setSharedInstBkpts(resp.unpackInt()!=0);
		info.setSharedDataBkpts(resp.unpackInt()!=0);
		info.setArmedInstBkpts(resp.unpackInt()!=0);
		info.setArmedDataBkpts(resp.unpackInt()!=0);
		info.setBkptRangePresent(resp.unpackInt());
		
		/* Trace and PC sampling related. */
		info.setTcbrev(resp.unpackInt());
		info.setTcbCpuBits(resp.unpackInt());
		info.setTcbVmodes(resp.unpackInt());
		info.setPcTraceForcedOn(resp.unpackInt()!=0);                                                                                 
		       
		/* Feature presence. */          
		info.setMtase(resp.unpackInt()!=0);
		info.setDspase(resp.unpackInt()!=0);
		info.setSmase(resp.unpackInt()!=0);
		info.setM16ase(resp.unpackInt()!=0);
		info.setMicromipsase(resp.unpackInt()!=0);
		info.setVzase(resp.unpackInt()!=0);
		info.setVzGuestId(resp.unpackInt()!=0);
		info.setProfiling(resp.unpackInt()!=0);
		info.setFpuPresent(resp.unpackInt()!=0);
		info.setPcSampSupported(resp.unpackInt()!=0);
		info.setDataAddressSampSupported(resp.unpackInt()!=0);                                                                        
		info.setCpuid(resp.unpackInt());
		/* Assigned CPU settings. */     
		info.setVpeid(resp.unpackInt()); 
		info.setNumtc(resp.unpackInt()); 
		info.setNumvpe(resp.unpackInt());
		info.setNumitc(resp.unpackInt());
                                         
		/* ADVANCE_TRACE booleans. */     
		info.setOffchip(resp.unpackInt()!=0);
		info.setOnchip(resp.unpackInt()!=0);
		info.setHwOffchip(resp.unpackInt()!=0);
		info.setHwOnchip(resp.unpackInt()!=0);
		info.setIFlowtrace(resp.unpackInt()!=0);
		info.setCbtrig(resp.unpackInt()!=0);                 
                                         
		/* Advance CBT configuration */   
		info.setCbtrigPassCounters(resp.unpackInt()!=0);
		info.setCbtrigTuples(resp.unpackInt()!=0);
		info.setCbtrigDataQualifiers(resp.unpackInt()!=0);
		info.setCbtrigPrimedBreaks(resp.unpackInt()!=0);
		info.setCbtrigStopWatch(resp.unpackInt()!=0);
		info.setCbtrigNot(resp.unpackInt()!=0);                                                                      
		                                    
		/* SIMPLE Trace */                 
		info.setPmtrace(resp.unpackInt()!=0);
		info.setAdsize(resp.unpackInt());             
		info.setEjtagVersion(IMipsCpuInfo.CpuEjtagVersion.values()[resp.unpackInt()]);
                          
		/* Multi-core Trace, fields skipped */
		resp.unpackInt();	/* icsInstID */
		// Together with the icsInstID int just above, these four ints are read and dropped only to
		// advance resp, so evaPresent and systemTracePresent line up with the server's fields.
		resp.unpackInt();	/* coreId */
		resp.unpackInt();	/* vpeId */
		resp.unpackInt();	/* tcId */
		resp.unpackInt();	/* instID */
		
		info.setEvaPresent(resp.unpackInt()!=0);
		info.setSystemTracePresent(resp.unpackInt()!=0);                                                  
		return info;
	}

	/**
	 * If we don't have a socket yet, create one and attempt to connect to the proxy.
	 * 
	 * @throws HdiException if we can't make a connection.
	 */
	
	void ensureConnect()throws HdiException{
		// An existing socket is assumed usable; a dead one is noticed only when read or write
		// fails and resets it to null.
		boolean connected=(socket!=null);
		Socket s = null;
	    if(!connected){
	       if (useTcpPort == -1) {
	    	   // Scan mode: each port gets a fresh Socket, and a socket that did not connect is
	    	   // closed before the next port is tried.
	    	   for(int i=0;i<HDI_SERVER_PORTS_TO_TRY;i++){
	    		   s=new Socket();
	    		   connected=tryToConnect(s,HDI_SERVER_PORT_RANGE_START+i);
	    		   if(connected)break;
	    		   try{
	    		      s.close();
	    		   }
	    		   catch(IOException ignore){}
	    	   }
	       }
	       else{
	    	   s=new Socket();
	    	   connected=tryToConnect(s,useTcpPort);
	       }
	       // Every attempt failed, so the last socket is closed and code 35 is raised. read and
	       // write let this HdiException through without retrying.
	       if(!connected){
	    	   try{
	    	      s.close();
	    	   }
	    	   catch(IOException ignore){}
	    	   throw makeHdiException(35,null);
	       }
	       // Only a socket that completed the greeting is ever stored.
	       socket=s;
	    }
	}
	/**
	 * Returns true only after the greeting has been read and echoed; any IOException, timeout or
	 * wrong greeting gives false. The caller owns s and closes it when false is returned.
	 */
	boolean tryToConnect(Socket s, int port){
		boolean connected=false;
		
		PrintStream debug_out = null;
		if(debugLogLevel>0){
			try {
				// Appends to a file in the working directory. If the file cannot be opened,
				// debug_out stays null and the attempt goes ahead without logging.
				debug_out=new PrintStream(new FileOutputStream("debug_hdi_java_proxy.txt",true));
				debug_out.println("Trying to connect to port "+port);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	    try{
		    // TCP_NODELAY turns off Nagle's algorithm, so small request packets are sent without
		    // waiting to be combined.
		    s.setTcpNoDelay(true);
		    s.setReuseAddress(true);
		    // Only the loopback address is dialled, so the server must run on the same machine.
		    byte[] addrLocalHost={127,0,0,1};
	    	SocketAddress addr=new InetSocketAddress(InetAddress.getByAddress(addrLocalHost), port);
	    	// Each port costs at most 1000 ms to connect plus 1000 ms for the greeting, which
	    	// bounds the ten-port scan.
	    	s.connect(addr, 1000);
	    	InputStream in=s.getInputStream();
	    	OutputStream out=s.getOutputStream();
	    	// The greeting must arrive within 1000 ms. The timeout is then reset to 0, which means
	    	// no timeout, so later response reads block until data arrives.
	    	s.setSoTimeout(1000);
	    	int greeting=readInt(in);
	    	s.setSoTimeout(0);
	    	// A matching greeting is echoed back with the same byte order before the connection
	    	// counts as established; any other value leaves connected false.
	    	if(greeting==HDI_CLIENT_SERVER_GREETING_CODE){
	    		/* echo it back */
	    		writeInt(out,greeting);
	    		connected=true;
	    		if(debug_out!=null) debug_out.println("Completed greeting, we are connected");
	    	}
	    	else{
	    		if(debug_out!=null) debug_out.println("Bad greeting sequence");	    		
	    	}
		}
	    catch(IOException e){
	    	if(debug_out!=null){
	    	   debug_out.println("Exception, not connected");
	    	   e.printStackTrace(debug_out);
	    	}
	    	connected=false;
	    }
		// The log file is closed on both the success and the exception path, because the catch
		// block does not return.
		if(debug_out!=null) debug_out.close();
		return connected;
	}
	
	/**
	 * Assembles four bytes least significant first: bytes 04 03 02 01 give 0x01020304.
	 */
	int readInt(InputStream in) throws IOException{
		int val=0;
		for(int i=0;i<4;i++){
			int bval=in.read();
			val|=bval<<(i*8);
		}
		return val;
	}
	
	/**
	 * The inverse of readInt: the low byte goes first, so 0x01020304 is sent as 04 03 02 01, the
	 * same order writeRequestId uses.
	 */
	void writeInt(OutputStream out,int val) throws IOException{
		for(int i=0;i<4;i++){
			int bval=(val>>(i*8)) & 0xff;
			out.write(bval);
		}
	}	
	
	/**
	 * Throws code 22 with fixed text directly, bypassing makeHdiException, so no server lookup is
	 * made.
	 */
	static void notImplemented() throws HdiException{
		throw new HdiException(22, "Not implemented.",null);
	}

	
}
