/*
 * Builds the byte frames sent to the reader: each frame is a NAD byte, a PCB byte, a one-byte
 * length, the APDU bytes, and a trailing LRC that XORs every byte before it. The static constants
 * hold ready frames for fixed commands, and the static factories wrap CommandAPDU builders with
 * NAD 0x01 and PCB 0x00. Callers that may send long data use getCommands, which splits such a
 * frame into a chain whose PCB marks whether more frames follow.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import java.util.ArrayList;

class CommandPacket {
	/**
	 * Shared fixed frames; each is built once at class load and its command bytes are computed
	 * then, so callers reuse the same arrays.
	 */
	static final CommandPacket COMMAND_CHECK_BATTERY_LEVEL = new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.APDU_COMMAND_CHECK_BATTERY_LEVEL);
	static final CommandPacket COMMAND_GET_CONFIG = new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.APDU_COMMAND_GET_CONFIG);
	static final CommandPacket COMMAND_GET_EMV_CONFIG = new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.APDU_COMMAND_GET_EMV_CONFIG);
	static final CommandPacket COMMAND_CHECK_P2PE = new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.APDU_COMMAND_CHECK_P2PE);
	static final CommandPacket COMMAND_INIT_P2PE = new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.APDU_COMMAND_INIT_P2PE);
	static final CommandPacket COMMAND_IMPORT_P2PE_KEYS = new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.APDU_COMMAND_IMPORT_P2PE_KEYS);

	static final CommandPacket COMMAND_REGISTER_FOR_CARD_EVENTS = new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.APDU_COMMAND_REGISTER_FOR_CARD_EVENTS);
	static final CommandPacket COMMAND_DEREGISTER_FOR_CARD_EVENTS = new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.APDU_COMMAND_DEREGISTER_FOR_CARD_EVENTS);

	static final CommandPacket COMMAND_REGISTER_FOR_KEYBOARD_EVENTS = new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.APDU_COMMAND_REGISTER_FOR_KEYBOARD_EVENTS);
	static final CommandPacket COMMAND_DEREGISTER_FOR_KEYBOARD_EVENTS = new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.APDU_COMMAND_DEREGISTER_FOR_KEYBOARD_EVENTS);

	static final CommandPacket COMMAND_ABORT_TRANSACTION = new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.APDU_COMMAND_ABORT_TRANSACTION);

	static final CommandPacket COMMAND_GET_DEVICE_INFO = new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.APDU_COMMAND_GET_DEVICE_INFO);
	
	/**
	 * 255, the most a one-byte length field can state; getCommands compares against it.
	 */
	private final static int DATA_MAX_SIZE = 0xFF;
	
	private byte nad;
	private byte pcb;
	private byte len;
	private CommandAPDU data;
	private byte lrc;
	/**
	 * The full frame, ready to write: its length is the APDU size plus 4 (three header bytes and
	 * the LRC).
	 */
	private byte[] command;
	
	public CommandPacket(CommandAPDU data){
		this((byte)0x01, (byte)0x00, data);
	}

	/**
	 * The LRC starts at zero and XORs NAD, PCB, length, then every APDU byte; for example NAD
	 * 0x01, PCB 0x00, length 0x02 and data 0x10 0x20 give 0x33.
	 */
	public CommandPacket(byte nad, byte pcb, CommandAPDU data) {
		this.nad = nad;
		this.pcb = pcb;
		// The cast keeps only the low 8 bits of the length, so it is exact up to 255 bytes; longer
		// data has to go through getCommands.
		this.len = (byte) data.getBytes().length;
		this.data = data;
		this.lrc = 0;
		
		this.lrc ^= nad;
		this.lrc ^= pcb;
		this.lrc ^= len;
		
		byte[] dataBytes = data.getBytes();
		for(int i=0; i<dataBytes.length; i++) {
			this.lrc ^= dataBytes[i];
		}
		
		// Creates the command[] data for sending to the device
		this.command = new byte[dataBytes.length+4];
		this.command[0] = this.nad;
		this.command[1] = this.pcb;
		this.command[2] = this.len;
		System.arraycopy(dataBytes, 0, this.command, 3, dataBytes.length);
		this.command[this.command.length-1] = this.lrc;
	}
	
	/**
	 * Builds a frame from raw bytes with no APDU wrapper and leaves data null; only getCommands
	 * calls it, for the continuation chunks of a chain.
	 */
	private CommandPacket(byte nad, byte pcb, byte[] dataBytes) {
		this.nad = nad;
		this.pcb = pcb;
		this.len = (byte) dataBytes.length;
		this.lrc = 0;
		
		this.lrc ^= nad;
		this.lrc ^= pcb;
		this.lrc ^= len;
		
		for(int i=0; i<dataBytes.length; i++) {
			this.lrc ^= dataBytes[i];
		}
		
		// Create the command[] data for sending to the device
		this.command = new byte[dataBytes.length+4];
		this.command[0] = this.nad;
		this.command[1] = this.pcb;
		this.command[2] = this.len;
		System.arraycopy(dataBytes, 0, this.command, 3, dataBytes.length);
		this.command[this.command.length-1] = this.lrc;
	}

	
	/**
	 * Wraps the given online response bytes as APDU data under fixed header bytes and frames it
	 * with NAD 0x01 and PCB 0x00.
	 */
	public static CommandPacket getContinueTransactionCommand(byte[] onlineResponse)
	{
		CommandAPDU capdu = new CommandAPDU(0xDE, 0xD2, 0, 0, onlineResponse);
		CommandPacket commandPacket = new CommandPacket((byte) 0x01, (byte) 0x00, capdu);
		return commandPacket;
	}
	
	static CommandPacket getNumericTipDataCommand(boolean isAmountBasedTipping) 
	{
		return new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.getNumericTipDataCommand(isAmountBasedTipping));
	}
	
	static CommandPacket getStreamBinaryCommand(int firstParam, int secondParam, int dataOffset, int streamLenght, int timeout) 
	{
		return new CommandPacket(CommandAPDU.getStreamBinaryCommand(firstParam, secondParam, dataOffset, streamLenght, timeout));
	}
	
	static CommandPacket getStartTransactionCommand(long amount, int currencyCode, int transactionSeqNo, int transactionType, boolean isContactLessTransaction)
	{
		return new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.getStartTransactionCommand(amount, currencyCode, transactionSeqNo, transactionType, isContactLessTransaction));
	}
	
	static CommandPacket getContinueAuthTransactionCommand(byte[] data)
	{
		return new CommandPacket((byte) 0x01, (byte) 0x00, CommandAPDU.getContinueAuthTransactionCommand(data));
	}
	
	static CommandPacket getContinueAuthTransactionCommand(PaymentApplication application)
	{
		// The application's AID string is parsed as hex into the bytes the APDU carries.
		return new CommandPacket((byte) 0x01, (byte) 0x00, CommandAPDU.getContinueTransactionCommandWithSelectedAID(ByteArrayUtil.hexStringToByteArray(application.getAid())));
	}
	
	static CommandPacket getDummyCommand()
	{
		return  new CommandPacket((byte) 0x01, (byte) 0x00, new CommandAPDU(ByteArrayUtil.hexStringToByteArray("D20100011E0A09506C6561736520696E736572740A096F722073776970652063617264")));
	}
	
	static CommandPacket getOnlinePinCommand(long amount, byte[] maskedPan, int currencyCode, int transactionSeqNo, int transactionType)
	{
		return new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.getOnlinePinCommand(amount, maskedPan, currencyCode, transactionSeqNo, transactionType));
	}
	
	static CommandPacket getDisplayTextCommand(byte[] textToDisplay, boolean displaySystemIcons)
	{
		// The flag only picks which APDU builder formats the text; the framing is the same either
		// way.
		return displaySystemIcons ? new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.getDisplayTextWithSystemIconsCommand(textToDisplay)) : new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.getDisplayTextWithoutSystemIconsCommand(textToDisplay));
	}
	
	static CommandPacket getDisplayImageCommand(byte[] imageName)
	{
		return new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.getDisplayImageCommand(imageName));
	}
	
	static CommandPacket getDisplayMediaCommand(byte[] textData, byte[] imageNameData, int xText, int yText, int xImg, int yImg)
	{
		return new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.getDisplayMediaCommand(textData, imageNameData, xText, yText, xImg, yImg));
	}
	
	static CommandPacket getConfigureImageCommand(int imageIndex, byte[] imageName)
	{
		return new CommandPacket((byte)0x01, (byte)0x00, CommandAPDU.getConfigureImageCommand(imageIndex, imageName));
	}
	
	public CommandAPDU getData() {
		return data;
	}

	public byte getLen() {
		return len;
	}

	public byte getLrc() {
		return lrc;
	}

	public byte getNad() {
		return nad;
	}

	public byte getPcb() {
		return pcb;
	}
	
	public byte[] getCommand() {
		return command;
	}
	
	/**
	 * If the length of the CommandPacket is less than DATA_MAX_SIZE, a ArrayList containing that packet is returned
	 * If the length of the CommandPacket is more than DATA_MAX_SIZE, a ArrayList containing multiple packets is returned
	 * All the packet are created with a correct nad, and correct pcb values
	 */
	public ArrayList<CommandPacket> getCommands(){
		ArrayList<CommandPacket> commands = new ArrayList<CommandPacket>();
		
		// getData gives the APDU payload without its header, so chunks are cut from the payload
		// alone and the first chunk rebuilds the header.
		byte[] apduDataBytes = data.getData();
		// The payload plus 5 more bytes; a 250-byte first chunk makes that exactly 255, and any
		// payload over 250 bytes takes the chained path.
		int messageLen = apduDataBytes.length + 5;
				
		if(messageLen > DATA_MAX_SIZE){
			// For a 600-byte payload: the first frame carries 250 bytes with PCB 0x01, the loop
			// then adds 255 bytes (PCB 0x01, index 505) and 95 bytes (PCB 0x00, index 600), three
			// frames in all.
			byte[] chainedData = new byte[250];
			System.arraycopy(apduDataBytes, 0, chainedData, 0, chainedData.length);
			CommandAPDU tempAPDU = new CommandAPDU(data.getCLA(), data.getINS(), data.getP1(), data.getP2(), chainedData);
			commands.add(new CommandPacket(nad, (byte)0x01, tempAPDU));
			int currentIndex = chainedData.length;
			while(currentIndex < apduDataBytes.length){
				int length = Math.min(DATA_MAX_SIZE, apduDataBytes.length - currentIndex);
				chainedData = new byte[length];
				System.arraycopy(apduDataBytes, currentIndex, chainedData, 0, chainedData.length);
				currentIndex = currentIndex + length;
				
				// Every chunk but the last keeps PCB 0x01; the one that reaches the end of the
				// payload gets 0x00.
				byte chainedPcb = (byte)0x01;
				if(currentIndex >= apduDataBytes.length) chainedPcb = (byte)0x00;
				
				CommandPacket temp = new CommandPacket(nad, chainedPcb, chainedData);
				commands.add(temp);
			}
		}
		else
		{
			// Short packets return this same instance as a one-element list, not a copy.
			commands.add(this);
		}
		
		return commands;
	}
}
