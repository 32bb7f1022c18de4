/*
 * Maps numeric HDI error codes to readable messages for probe, USB, network, JTAG, trace, flash,
 * license and VTI failures. The mapping is positional: code n is the text at errorTable[n], so
 * position is the only link between a number and its message. Callers in the same package read the
 * array directly. The array is built once, when the class is initialized, and then only read. No
 * instances are needed.
 */
package com.melradex.ics.hdi.implementation;

/**
 * Holds only the static table, so creating an instance adds nothing. The default constructor
 * exists because none is declared. Package-private access to the table keeps it readable only from
 * com.melradex.ics.hdi.implementation.
 */
public class HdiErrorCodeLookup {
    /**
     * Indexed by error number, starting with "Success." at 0. For example, code 11 reads
     * errorTable[11], the USB read error text. Valid codes run from 0 to errorTable.length - 1; a
     * negative or larger index throws ArrayIndexOutOfBoundsException. The trailing number comments
     * are not checked by the compiler, so inserting or removing an entry shifts every later code
     * to another message. Literals joined with + form one compile-time constant, so each
     * comma-separated group is one entry. Some texts repeat (93 and 125, 79 and 600, 285 and 286),
     * so a text does not identify a single code. final fixes only the reference; the elements can
     * still be reassigned.
     */
    static final String[] errorTable = {
        "Success.",                                                             //   0
        "Bad probe handle.",                                                    //   1
        "Bad driver handle.",                                                   //   2
        "Bad device handle.",                                                   //   3
        "Bad error number.",                                                    //   4
        "Bad error table.",                                                     //   5
        "No more memory (memory allocation failed).",                           //   6
        "Buffer supplied not big enough.",                                      //   7
        "No network detected.",                                                 //   8
        "Internal USB error.  " +
            "Check that USB cable is connected to the probe.  Disconnect and " +
            "reconnect if problem persists.",                                   //   9
        "Bad USB parameter.",                                                   //  10
        "USB read error (probe disconnected?).  " +
            "Connect USB cable and restart software.",                          //  11
        "USB write error (probe disconnected?).  " +
            "Connect USB cable and restart software.",                          //  12
        "Could not claim interface for USB device. " +
            "Another process may have claimed it already.",                     //  13
        "Permission denied.",                                                   //  14
        "Probe in use.",                                                        //  15
        "USB initialization error.  " +
            "Disconnect and reconnect the USB cable.  Retry software connection.",
                                                                                //  16
        "USB connection is not stable. " +
            "Try resetting probe and connecting again.",                        //  17
        "No probes found on any USB ports.",                                    //  18
        "No probe found on USB port matching serial number given.",             //  19
        "USB port not open.",                                                   //  20
        "Failed to open USB port.",                                             //  21
        "Not implemented.",                                                     //  22
        "USB communications error.",                                            //  23
        "Internal USB error.",                                                  //  24
        "Timeout getting lock.",                                                //  25
        "TCP/IP error; check host network configuration.",                      //  26
        "No available probe found at supplied network address.",                //  27
        "Protocol error.  " +
            "  Make sure that the device at the supplied network address is a probe.",
                                                                                //  28
        "Ethernet probe is already in use.",                                    //  29
        "Ethernet device is not a probe.",                                      //  30
        "Could not initialize the network socket layer.",                       //  31
        "Could not create socket.",                                             //  32
        "Could not bind socket to port.",                                       //  33
        "Could not listen on socket.",                                          //  34
        "Could not connect to server.  Either the software was not installed " +
            "properly or the HDI Server service is not running.  " +
            "If using Linux, confirm that sysnav_install.pl script was run (as root).",
                                                                                //  35
        "Client connectivity lost at request boundary.",                        //  36
        "Server connectivity lost.",                                            //  37
        "Client connectivity lost.",                                            //  38
        "Network read granularity error.",                                      //  39
        "Network write granularity error.",                                     //  40
        "Internal network error.  " +
            "   Please report error to customer support.",                      //  41
        "Network communication timeout.",                                       //  42
        "Network read error (was the probe disconnected after this " +
            "connection was opened?).  " +
            "Ensure network cable is connected to probe, power cycle probe, " +
            "exit software session and restart.",                               //  43
        "Network write error (was the probe disconnected after this " +
            "connection was opened?).  " +
            "Ensure network cable is connected to probe, power cycle probe, " +
            "exit software session and restart.",                               //  44
        "Network probe is locked by current owner.",                            //  45
        "No available ethernet probe found on local subnet.",                   //  46
        "No available ethernet probe with matching serial number found on local subnet.",
                                                                                //  47
        "Internal probe error.",                                                //  48
        "The FPGA firmware is out of date.  It must be reprogrammed.",          //  49
        "Bad hardware probe handle.",                                           //  50
        "Invalid IP address.  Each element must be between 0 and 255.",         //  51
        "Missing network probe serial number.",                                 //  52
        "Invalid network probe serial number.",                                 //  53
        "Missing USB probe serial number.",                                     //  54
        "Invalid USB probe serial number.",                                     //  55
        "Value cannot be retrieved because it was never set.",                  //  56
        "Invalid JTAG chain index " +
            "(must be 0 to number of devices less one).",                       //  57
        "Test failed.",                                                         //  58
        "Invalid stop state.",                                                  //  59
        "Invalid jtag init value.",                                             //  60
        "File spawn error.",                                                    //  61
        "File open error.",                                                     //  62
        "File read error.",                                                     //  63
        "Driver link error.",                                                   //  64
        "Driver link length error.",                                            //  65
        "Driver entry error.",                                                  //  66
        "S-record file not found.",                                             //  67
        "S-record format error.",                                               //  68
        "S-record link error.",                                                 //  69
        "Bad probe driver index.",                                              //  70
        "Device is already stopped.",                                           //  71
        "Invalid access size.",                                                 //  72
        "Operation aborted.",                                                   //  73
        "Flash configuration item not set.",                                    //  74
        "Invalid flash size.",                                                  //  75
        "Flash verify failed.",                                                 //  76
        "Flash timing limit.",                                                  //  77
        "Descriptor not present.",                                              //  78
        "Coprocessor is not accessible.",                                       //  79
        "ITC disabled.",                                                        //  80
        "Address space MSR invalid.",                                           //  81
        "Page not readable.",                                                   //  82
        "Page is present but is write-protected.",                              //  83
        "Can't write directly to cache data array.",                            //  84
        "Invalid register access mode.",                                        //  85
        "TC not on this VPE.",                                                  //  86
        "TC id invalid.",                                                       //  87
        "Cannot fastbreak while running.",                                      //  88
        "Operation cannot be performed while running.",                         //  89
        "Trace operation with config TraceCmMaster set requires that " +
            "device c0v0 be stopped.",                                          //  90
        "Invalid address type (must be virtual or physical).",                  //  91
        "Invalid address space.",                                               //  92
        "Invalid register index.",                                              //  93
        "Page not present.",                                                    //  94
        "Address not accessible.",                                              //  95
        "MMU not supported.",                                                   //  96
        "Must be 64 bit.",                                                      //  97
        "Reset occurred (Rocc) bit is stuck (unable to clear/acknowledge).",    //  98
        "TAP stuck when attempting to turn TAP on.  " +
            "IR read expected least significant 2 bits to be 0x01.",            //  99
        "Internal read timeout.",                                               // 100
        "Internal write timeout.",                                              // 101
        "Fastdata memory verify failed.",                                       // 102
        "Memory verify failed.",                                                // 103
        "Ready timeout.",                                                       // 104
        "Page is present but is marked invalid.",                               // 105
        "Bytes exceed fifo depth.",                                             // 106
        "Target power is off.",                                                 // 107
        "No scan buffer.",                                                      // 108
        "Scan during reset syntax error.",                                      // 109
        "DMA cycle timeout.",                                                   // 110
        "DMA error.",                                                           // 111
        "Halt timeout.",                                                        // 112
        "Event stream ran out of memory.",                                      // 113
        "Event stream timeout.",                                                // 114
        "Event stream internal error.",                                         // 115
        "Invalid value for waitOrNot.",                                         // 116
        "JTAG chain not set up (type 'help jtagchain' for details, e.g. " +
            "'jtagchain 5 5' for 2 device 34K).",                               // 117
        "JTAG chain integrity problem.",                                        // 118
        "JTAG chain length does not match length scanned.",                     // 119
        "Invalid JTAG chain index.  Out of range.",                             // 120
        "Can't get cpu type while running.",                                    // 121
        "Register not initialized.",                                            // 122
        "Firmware portion of device memory not allocated.",                     // 123
        "Cannot step because single-step feature is not implemented in CPU.",   // 124
        "Invalid register index.",                                              // 125
        "Breakpoint already set.",                                              // 126
        "Breakpoint not found.",                                                // 127
        "Target processor does not support physical hardware breakpoint addresses.",
                                                                                // 128
        "Setting software breakpoint failed.",                                  // 129
        "Not enough hardware breakpoints to satisfy request.",                  // 130
        "Breakpoint cannot be shared with another VPE.",                        // 131
        "Invalid trigger combination.",                                         // 132
        "Primed trigger not valid.",                                            // 133
        "Cycle type not supported.",                                            // 134
        "Chip type not supported.",                                             // 135
        "Memcache range already set.",                                          // 136
        "Memcache entry not found.",                                            // 137
        "Invalid running value.  Must be 0 (halted), 1 (running), or 2 (frozen).",
                                                                                // 138
        "Invalid trace running value.  Must be on, off, or reset.",             // 139
        "Can't while tracing.",                                                 // 140
        "Trace cannot be turned on or off independently from execution " +
            "because access to memory is required.",                            // 141
        "Null parameters not allowed in trace find.",                           // 142
        "No trace frames found.",                                               // 143
        "Bad trace mode width.",                                                // 144
        "Trace lock timeout.",                                                  // 145
        "Start trace out of range.",                                            // 146
        "No trace source data.",                                                // 147
        "Not enough trace data found.",                                         // 148
        "No probes found.",                                                     // 149
        "Invalid disassembly type.",                                            // 150
        "Invalid data size.",                                                   // 151
        "Invalid null parameter.",                                              // 152
        "Bad client/server handshake.",                                         // 153
        "Proxying not implemented for invoked function.",                       // 154
        "No PDtrace or iFlowtrace present.",                                    // 155
        "Off-chip not supported (tcb_config bit 4 is zero).",                   // 156
        "On-chip not supported (tcb_config bit 5 is zero).",                    // 157
        "Invalid clock ratio (tracemode CR > tcb_config).",                     // 158
        "Invalid clock ratio (tracemode CR < tcb_config).",                     // 159
        "Offchip trace selected but probe does not support offchip.",           // 160
        "Tracemode im requires tcbrev 1.",                                      // 161
        "Tracemode lsm requires tcbrev 1.",                                     // 162
        "Tracemode fcr requires tcbrev 1.",                                     // 163
        "Tracemode traceto requires tcbrev 1.",                                 // 164
        "Tracemode tracetc selected but processor is not MT.",                  // 165
        "Tracemode pc deselected but not supported in hardware.",               // 166
        "Tracemode pmtrace requires TCB rev 3.",                                // 167
        "Tracemode pmsync requires TCB rev 3.",                                 // 168
        "Tracemode pmbp requires TCB rev 3.",                                   // 169
        "Tracemode pmfcr requires TCB rev 3.",                                  // 170
        "Tracemode pmovf requires TCB rev 3.",                                  // 171
        "Tracemode pmsync selected but pmtrace is not implemented.",            // 172
        "Tracemode pmbp selected but pmtrace is not implemented.",              // 173
        "Tracemode pmfcr selected but pmtrace is not implemented.",             // 174
        "Tracemode pmovf selected but pmtrace is not implemented.",             // 175
        "Tracemode fdt requires TCB rev 3.",                                    // 176
        "Tracemode xic requires TCB rev 3.",                                    // 177
        "Tracemode xic selected but is not supported on this device.",          // 178
        "Tracemode msa requires TCB rev 4.",                                    // 179
        "Tracemode msa selected but MSA is not implemented.",                   // 180
        "Tracemode msa selected but 128-bit MSA load/store data trace " +
            "is not implemented.",                                              // 181
        "iFlowtrace off-chip bit not writable.",                                // 182
        "Flash erase hardware is not present.",                                 // 183
        "Shadow registers are supported in release 2 only.",                    // 184
        "Shadow register set value greater than maximum in hardware.",          // 185
        "Hardware registers are supported in release 2 only.",                  // 186
        "Release 2 supports only 4 hardware registers.",                        // 187
        "Hardware registers are read only.",                                    // 188
        "MT ASE hardware not present.",                                         // 189
        "Not applicable to Navigator DeepTrace Probe without Mictor.",          // 190
        "Not applicable to probes that do not support Mictor connection.",      // 191
        "ITC hardware not present.",                                            // 192
        "Instruction trace not supported in EJTAG version 2.00.",               // 193
        "Data trace not supported in EJTAG version 2.00.",                      // 194
        "ASID specified but no ASID instruction breakpoints in hardware.",      // 195
        "ASID specified but no ASID data breakpoints in hardware.",             // 196
        "TC specified but processor does not have MT ASE.",                     // 197
        "No armed instruction breakpoints supported in hardware.",              // 198
        "Address range requested but not supported for specified breakpoint.",  // 199
        "Action 'trc' not supported in this TCB revision.",                     // 200
        "Action 'arm' not supported in this TCB revision.",                     // 201
        "Action 'ton_armed' not supported in this TCB revision.",               // 202
        "Action 'toff_armed' not supported in this TCB revision.",              // 203
        "Action 'trc_armed' not supported in this TCB revision.",               // 204
        "Action 'disarm' not supported in this TCB revision.",                  // 205
        "Action 'toncm' not supported in this TCB revision.",                   // 206
        "Action 'toffpm' not supported in this TCB revision.",                  // 207
        "Action 'tonpm' not supported in this TCB revision.",                   // 208
        "Action 'toncmpm' not supported in this TCB revision.",                 // 209
        "Invert not supported in EJTAG version 2.00.",                          // 210
        "Data qualification cannot be set because hardware does not support it.",
                                                                                // 211
        "Tuple bit cannot be set because hardware does not support it.",        // 212
        "Disassembly failed, no information returned.",                         // 213
        "Not supported yet (planned for future).",                              // 214
        "Invalid open probe method.",                                           // 215
        "Invalid log level.",                                                   // 216
        "A significant failure occurred during initialization of Windows HDI service.",
                                                                                // 217
        "An error occurred in proxy I/O with HDI server.",                      // 218
        "No next list item.",                                                   // 219
        "No previous list item.",                                               // 220
        "Previous iterator not supported.",                                     // 221
        "Clone iterator not supported.",                                        // 222
        "Equal iterator not supported.",                                        // 223
        "Scan did not find any probes. ",                                       // 224
        "No breakpoints set.",                                                  // 225
        "Trace disabled.",                                                      // 226
        "Could not allocate a handle in HDI server.",                           // 227
        "Probe already in list; cannot duplicate.",                             // 228
        "Device already in list; cannot duplicate.",                            // 229
        "Probe not found in list.",                                             // 230
        "Device not found in list.",                                            // 231
        "No probe associate with id; probe may have been closed.",              // 232
        "Device open failed because the probe handle did not match expected value.",
                                                                                // 233
        "Breakpoint data not found in list.",                                   // 234
        "Invalid trigger type (must be instruction or data).",                  // 235
        "Data breakpoint index out of range.",                                  // 236
        "Instruction breakpoint index out of range.",                           // 237
        "Chip does not support primed triggers.",                               // 238
        "Chip does not support data qualified triggers.",                       // 239
        "Chip does not support tuple triggers.",                                // 240
        "Chip does not support invert triggers.",                               // 241
        "Chip does not support trigger pass counters.",                         // 242
        "If tuple specified, cannot have passcount, primed, or data qualified triggers.",
                                                                                // 243
        "If data qualified specified, cannot have passcount, primed, or tuple triggers.",
                                                                                // 244
        "Invalid choices for primed trigger.",                                  // 245
        "Instruction passcounter is only 8 bits (values 0 to 255).",            // 246
        "Data passcounter is only 8 bits (values 0 to 255).",                   // 247
        "Invert (not) on data triggers only (not on instruction triggers).",    // 248
        "Tuple does not match instruction trigger ID.",                         // 249
        "Can't pass NULL for parameter returning a strong reference.",          // 250
        "Bad iterator handle.",                                                 // 251
        "Bad event stream handle.",                                             // 252
        "Unknown CPU type.",                                                    // 253
        "Bad team handle.",                                                     // 254
        "No teams currently created.",                                          // 255
        "No devices in team.",                                                  // 256
        "Team not found.",                                                      // 257
        "Team member not found.",                                               // 258
        "Internal error getting last frame.",                                   // 259
        "No probe ID was found to match probe handle.",                         // 260
        "The upper bits of the firmware error code are invalid (must be 0x82 or 0x83).",
                                                                                // 261
        "An error was returned from the firmware or probe driver.",             // 262
        "Unable to register driver because the table is full.",                 // 263
        "Unrecognized probe device handle.",                                    // 264
        "Unrecognized probe command.",                                          // 265
        "Flash device read failure.",                                           // 266
        "Flash device write failure.",                                          // 267
        "Flash device erase failure.",                                          // 268
        "Flash device open failure.",                                           // 269
        "Illegal probe special-function operation.",                            // 270
        "For  Navigator Probe and Navigator iFlowtrace Probe, the TCK frequency " +
            "must be between 1018 and 66666667 Hz.  " +
            "For Navigator DeepTrace Probe, between 1525 and 100000000 Hz.  " +
            "For Navigator Lite Probe, between 1465 and 5000000 Hz.",           // 271
        "Not enough memory to complete operation.",                             // 272
        "Illegal format for driver setup packet.",                              // 273
        "Attempt to download driver beyond allocated range.",                   // 274
        "Illegal JTAG stop state specified.",                                   // 275
        "Reset occurred during operation.",                                     // 276
        "Unable to communicate with CPU; no DMSEG cycle is pending.",           // 277
        "Unable to communicate with CPU; DMSEG cycle pending is a write.",      // 278
        "Unable to communicate with CPU; no DMSEG writes occurred.",            // 279
        "Unable to communicate with CPU; Processor never accessed DMSEG.",      // 280
        "Illegal access size encountered in firmware.",                         // 281
        "Unable to communicate with CPU; no DMSEG data reads occurred.",        // 282
        "CPU does not respond to stop requests.",                               // 283
        "Specified resource cannot be accessed while the CPU is running.",      // 284
        "VPE is disabled.  " +
            "All TCs are assigned to other VPEs.  The debugger cannot perform the action requested.  " +
            "See 'tc status' and 'configure AllowForeignTc' to query TCs.",      // 285
        "VPE is disabled.  " +
            "All TCs are assigned to other VPEs.  The debugger cannot perform the action requested.  " +
            "See 'tc status' and 'configure AllowForeignTc' to query TCs.",      // 286
        "Flash device failure: not able to program device.",                    // 287
        "Flash device failure: data does not verify.",                          // 288
        "Driver does not support this flash device",                             // 289
        "No flash information known",                                           // 290
        "Driver does not support this flash device. " +
            "Use configure flashusefastdriver 0 to use host based flash instead.",     // 291
        "Invalid file descriptor.",                                             // 292
        "Internal error within comm tunneling.",                                // 293
        "Invalid parameter.",                                                   // 294
        "Invalid comm monitor operation.",                                      // 295
        "Invalid boolean value.  Must be on, off, 0, or 1.",                    // 296
        "Configuration item not supported.",                                    // 297
        "Unknown firmware info (_test) command.",                               // 298
        "Invalid opcode.",                                                      // 299
        "Invalid register.",                                                    // 300
        "Wrong number of operands.",                                            // 301
        "Invalid base.",                                                        // 302
        "Invalid pseudo-op.",                                                   // 303
        "Unrecognized symbol.",                                                 // 304
        "Code out of range.",                                                   // 305
        "Invalid hint/op operand.",                                             // 306
        "Offset exceeds 16 bits.",                                              // 307
        "Immediate value exceeds 16 bits.",                                     // 308
        "Jump target unreachable.",                                             // 309
        "Jump target not word aligned.",                                        // 310
        "Shift amount exceeds 31 bits.",                                        // 311
        "Missing some arguments.",                                              // 312
        "Base offset is too large (0-0x1f).",                                   // 313
        "Index base not being recognized.",                                     // 314
        "Bad format between hint, index and base.",                             // 315
        "Bad POS value.",                                                       // 316
        "No POS value found.",                                                  // 317
        "Bad SEL value.",                                                       // 318
        "No SEL value found.",                                                  // 319
        "Bad U value.",                                                         // 320
        "No U value found.",                                                    // 321
        "Bad H value.",                                                         // 322
        "No H value found.",                                                    // 323
        "Bad AC value.",                                                        // 324
        "No AC value found.",                                                   // 325
        "Bad SHIFT value.",                                                     // 326
        "No SHIFT value found.",                                                // 327
        "Bad MASK value.",                                                      // 328
        "Bad SIZE value.",                                                      // 329
        "No SIZE value found.",                                                 // 330
        "Bad SELECT found (0-7).",                                              // 331
        "Bad Parameter value (0-31).",                                          // 332
        "Bad Parameter value (0-7)",                                            // 333
        "Bad Framesize value (0-256).",                                         // 334
        "Bad aregs value (0-15).",                                              // 335
        "Bad sregs value (0-7).",                                               // 336
        "Bad save/restore operands.",                                           // 337
        "Illegal operands.",                                                    // 338
        "Assembly error.",                                                      // 339
        "Absolute expression required.",                                        // 340
        "Constant not in range -512..511.",                                     // 341
        "Constant not in range 0..255.",                                        // 342
        "Constant not in range -32..31.",                                       // 343
        "Constant not in range 0..63.",                                         // 344
        "Expression out of range.",                                             // 345
        "Opcode not supported on this processor.",                              // 346
        "Can't read probe serial number.",                                      // 347
        "Invalid serial number in probe flash.",                                // 348
        "Serial number read does not match descriptor string.",                 // 349
        "Invalid signal value.      ",                                          // 350
        "Invalid cache invalidate value.",                                      // 351
        "Invalid number.",                                                      // 352
        "Invalid fastdata address.  " +
            "Must be in cachable memory (0x80000000 to 0x9FFFFFE0).",           // 353
        "ISP mode must be auto, on, or off.",                                   // 354
        "Invalid cache type.  Must be inst, data, secondary, or tertiary.",     // 355
        "Invalid cache op code.  Must be 0 to 7.",                              // 356
        "Invalid COP size.  Must be 32 or 64 bit.",                             // 357
        "Chip type does not support this feature.",                             // 358
        "Specified stopwatch pair is not present in processor.",                // 359
        "Invalid stopwatch mode.",                                              // 360
        "Attempt to change processor stopwatch mode failed.",                   // 361
        "Iterator instance has been invalidated.",                              // 362
        "Cannot get device handle for JTAG chain index given.",                 // 363
        "Cannot get device handle for Core 0 VPE 0",                            // 364
        "Invalid run state.",                                                   // 365
        "Device already on a team.  Devices restricted to one team only.",      // 366
        "TCB trigger id beyond number that hardware provides.",                 // 367
        "Setting must be 'on' or 'off'.",                                       // 368
        "Invalid connection type (must be EJTAG or Mictor).",                   // 369
        "Cannot open file.",                                                    // 370
        "No devices were detected on the jtag chain.\n" +
            "(1) Confirm EJTAG or Mictor is connected to target. \n" +
            "(2) Confirm target power is on. \n" +
            "(3) If EJTAG, confirm red stripe is at pin 1 " +
            "(pin 12 is often removed, so pin 1 is at opposite end). \n" +
            "(4) Confirm that TCK rate specified in start-up script is low " +
            "enough for current probe/target combination.",                     // 371
        "The number of devices detected on the jtag chain " +
            "do not agree with those specified in the start-up script.",        // 372
        "The total number of bits detected on the jtag chain " +
            "do not agree with those specified in the start-up script.",        // 373
        "JTAG chain scan failed.",                                              // 374
        "Configuration item limited to 14 characters.",                         // 375
        "Bad probe serial number.",                                             // 376
        "File not found.",                                                      // 377
        "File format error.",                                                   // 378
        "Error reacquiring TCP/IP connection with probe " +
            "after flash update.",                                              // 379
        "The probe only supports EJTAG, not Mictor.",                           // 380
        "Unexpected end of file.",                                              // 381
        "Hex file format error.",                                               // 382
        "The FPGA firmware is out of date.  " +
            "It must be reprogrammed. using a USB connection.",                 // 383
        "The processor number does not match the processor number " +
            "for the already opened device with this jtag chain index.",        // 384
        "The VPE number does not match the VPE number " +
            "for the already opened device with this jtag chain index.",        // 385
        "Device is not opened yet.",                                            // 386
        "No coherence manager (CM) present.",                                   // 387
        "License feature must be specified.",                                    // 388
        "License has expired.",                                                 // 389
        "Failure checking license.  " +
            "Confirm that your license file is on the path of the environment " +
            "variable MIPS_LICENSE_FILE and " +
            "that the 'feature' is in the license file.  " +
            "See product Getting Start Guide for details.",                     // 390
        "Invalid issue date in license file.",                                  // 391
        "Can't set software breakpoint (memory cannot be written).",            // 392
        "No USB or Ethernet probe found that matches serial number given.",     // 393
        "Invalid primed choice.",                                               // 394
        "The master PDtrace structure for the other VPE was not set up.",       // 395
        "The trace mode structure for the other VPE was not set up.",           // 396
        "Invalid trace frame range status.",                                    // 397
        "Calculation of start and end frames not complete.  " +
            "Call function iteratively until complete.",                        // 398
        "Can't find end frame.",                                                // 399
        "Log time stamp must be off, on, or hires (for high-resolution performance counter).",
                                                                                // 400
        "Trace dequeuer was unable to dequeue specific data.  " +
            "Report this problem to MIPS support.",                             // 401
        "Internal error: error relinquishing lock.",                            // 402
        "Internal error: error reacquiring lock.",                              // 403
        "Address range must be within the bounds of a single defined map region.",
                                                                                // 404
        "Undefined PC sample error.",                                           // 405
        "Error creating PC sample event.",                                      // 406
        "Error creating PC sample thread.",                                     // 407
        "PC sample hardware not present.",                                      // 408
        "PC sample granularity must be non-zero and a power of 2.",             // 409
        "PC sample granularity cannot be less than configuration value.",       // 410
        "PC sampling configuration must not include TC in a non-MT processor.", // 411
        "Either PC or data address sampling must be selected.",                 // 412
        "No PC sample data.",                                                   // 413
        "Sampling system does not support PC sampling.",                        // 414
        "Sampling system does not support data address sampling.",              // 415
        "Unknown probe connection type.  Must be USB or Ethernet.",             // 416
        "Can't execute while PC sampling is running.  Use 'pcsamp stop' first.", // 417
        "The next PC sample region should have been loaded, but isn't.",        // 418
        "Buffer too small for trace diagnostics.",                              // 419
        "An HSA license is required for the loadsym and zprofile commands.",    // 420
        "Unable to determine installation path.",                               // 421
        "Trigger -vmask is not supported by hardware.",                         // 422
        "Invalid probe type.  " +
            "Must be Navigator Probe, Navigator Lite Probe, Navigator DeepTrace Probe, or Navigator iFlowtrace Probe.", // 423
        "Bad VTI TAP group.",                                                  // 424
        "The maximum number of TAP groups has already been reached.",          // 425
        "The maximum number of TAPs has already been reached for this VTI TAP group.", // 426
        "Bad TAP id.",                                                         // 427
        "A VTI driver was not able to respond successfully to a virtual TAP request.", // 428
        "An operation is being invoked on a VTI TAP group that has been de-registered by its provider.", // 429
        "Wait timeout.",                                                       // 430
        "Internal VTI error.",                                                 // 431
        "VTI does not support this function.",                                 // 432
        "Invalid connection type for VTI pseudo-probe.",                       // 433
        "Unexpected number of VTI TAP groups.",                                // 434
        "Could not reserve VTI TAP group.",                                    // 435
        "Unexpected number of VTI TAP ids.",                                   // 436
        "Could not find VTI TAP id to match device JTAG index.",               // 437
        "Bad VTI TAP id.",                                                     // 438
        "Must have at least one TAP group.",                                   // 439
        "VTI read IDCODE not supported.",                                      // 440
        "VTI read/write TCBCONTROLA not supported.",                           // 441
        "VTI read/write TCBCONTROLB not supported.",                           // 442
        "VTI read/write TCBCONTROLC not supported.",                           // 443
        "VTI read/write TCBCONTROLD not supported.",                           // 444
        "VTI read/write TCBCONTROLE not supported.",                           // 445
        "VTI read/write TCBDATA not supported.",                               // 446
        "VTI read/write TCBDATA64 not supported.",                             // 447
        "VTI device IR not supported.",                                        // 448
        "VTI device IRRAW not supported.",                                     // 449
        "VTI device DR not supported.",                                        // 450
        "VTI device DRRAW not supported.",                                     // 451
        "VTI trace config not supported.",                                     // 452
        "VTI trace setup not supported.",                                      // 453
        "VTI trace start not supported.",                                      // 454
        "VTI trace stop not supported.",                                       // 455
        "VTI trace reset not supported.",                                      // 456
        "VTI trace get tracing not supported.",                                // 457
        "VTI trace clear status not supported.",                               // 458
        "VTI trace write extension not supported.",                            // 459
        "VTI trace read extension not supported.",                             // 460
        "VTI trace get info not supported.",                                   // 461
        "VTI trace get data not supported.",                                   // 462
        "VTI trace get upper trace data not supported.",                       // 463
        "VTI probe IR not supported.",                                         // 464
        "VTI probe DR not supported.",                                         // 465
        "VTI probe get device IR length not supported.",                       // 466
        "VTI probe get owner not supported.",                                  // 467
        "VTI probe drop owner not supported.",                                 // 468
        "VTI probe get network setup not supported.",                          // 469
        "VTI probe set network setup not supported.",                          // 470
        "VTI does not support probe get signal.",                              // 471
        "VTI does not support probe read.",                                    // 472
        "VTI does not support probe write.",                                   // 473
        "VTI does not support probe get payload.",                             // 474
        "VTI does not support probe shift.",                                   // 475
        "VTI does not support probe shiftx.",                                  // 476
        "VTI does not support probe traverse.",                                // 477
        "VTI does not support teams.",                                         // 478
        "VTI does not support probe jtag traverse.",                           // 479
        "VTI does not support probe jtag shift.",                              // 480
        "VTI does not support probe jtag shiftx.",                             // 481
        "VTI does not support probe jtag read.",                               // 482
        "VTI driver function not implemented.",                                // 483
        "VTI driver disconnected.",                                            // 484
        "VTI driver unspecified error.",                                       // 485
        "VTI driver error code is not recognized.",                            // 486
        "VTI probe reset cannot be set to high impedence.",                    // 487
        "VTI probe signal mode unknown.",                                      // 488
        "Core does not support specified combination of tracemode options ",   // 489
        "VTI jtag chain mismatch (number of nodes specified does not equal TAP nodes retrieved).",
                                                                               // 490
        "Invalid cache MDI resource.",                                         // 491
        "No nodes found in JTAG chain.",                                       // 492
        "Tcktest works only for systems with 8 or fewer JTAG nodes.  " +
            "Type 'jtagchain' to get node count.",                             // 493
        "No TCK values were successful between values given.",                 // 494
        "Unable to display message box.",                                      // 495
        "The trace control block (TCB) revision is newer than the software supports.  " +
            "Contact MIPS(r) Technologies Inc. to see if a newer software version is available.",
                                                                               // 496
        "Automatic breakpoint cannot read memory (to use software breakpoints).  " +
            "Target processor does not support physical hardware breakpoint addresses.",
                                                                               // 497
        "Internal Error: probe commamd protocol error; unable to pack granule.", // 498
        "Variable text string too long.",                                      // 499
        "Bad base error number.",                                              // 500
        "The variable error number has expired.",                              // 501
        "Must specify probe type ('sysnav', 'lite', or 'snp') as first parameter.", // 502
        "Only one write value for SFR.",                                       // 503
        "Address required.",                                                   // 504
        "Must specify driver.",                                                // 505
        "Invalid flash operation.",                                            // 506
        "Only set or init flash valid.",                                       // 507
        "Only one address (length 1) can be specified for flash operation.",   // 508
        "No flash map set at specified address.",                              // 509
        "Flash map entry already set.",                                        // 510
        "Flash table full.",                                                   // 511
        "Flash device name given is not in flash.cfg (in flash sub-directory).", // 512
        "The 'size' entry in flash.cfg is invalid (should be a number).",      // 513
        "The 'progTo' entry in flash.cfg is invalid (should be a number).",    // 514
        "The 'chipEraseTo' entry in flash.cfg is invalid (should be a number).", // 515
        "The 'sectorEraseTo' entry in flash.cfg is invalid (should be a number).", // 516
        "The 'reset' entry in flash.cfg is missing and is required.",          // 517
        "The 'program' entry in flash.cfg is missing and is required.",        // 518
        "Internal flash error (please report).",                               // 519
        "The maximum length of a flash sequence (16) has been exceeded.",      // 520
        "One of the flash entries does not parse properly (check for extra characters at end of tokens).", // 521
        "Name of flash entry in flash.cfg exceeds the maximum number of characters.  Shorten the name.", // 522
        "No flash entries set.",                                               // 523
        "Must set flash device first (use 'flash device name-of-entry-in-flash-cfg-file').", // 524
        "Flash write operation failed.",                                       // 525
        "Flash sequence in flash.cfg invalid.",                                // 526
        "Must specify number.",                                                // 527
        "Fast flash driver is not supported yet.",                             // 528
        "Load aborted by user.",                                               // 529
        "Maximum number of search bytes is 256.",                              // 530
        "64-bit cores not supported.",                                         // 531
        "Address must be on an even word boundary.",                           // 532
        "Invalid instruction set architecture (ISA).",                         // 533
        "MIPS Lite probe does not support MIPS 34K cores.",                    // 534
        "MIPS Lite probe does not support MIPS 1004K cores.",                  // 535
        "MIPS Lite probe does not support MIPS 1074K cores.",                  // 536
        "MIPS Lite probe does not support trace.",                             // 537
        "MIPS Lite probe does not support PC sampling.",                       // 538
        "MIPS Lite probe does not support adaptive RTCK clocking.",            // 539
        "MIPS Lite probe does not support JTAG chains with more than 2 cores.", // 540
        "MIPS Lite probe does not support TCK rates over 5MHz.",               // 541
        "Unknown Navigator Lite Probe feature.",                               // 542
        "Not valid for coherency manager (CM) device.",                        // 543
        "Maximum number of processors (256) exceeded for CM device.",          // 544
        "The processor already has a CM device associated with it.",           // 545
        "Must specify at least one performance counter with trace action " +
            "(sync, trigger match, function call return, or overflow).",        // 546
        "Must specify at least one trace action " +
            "(sync, trigger match, function call return, or overflow) " +
            "with performance counter.",                                        // 547
        "Cannot get device handle for CM TAP device.",                         // 548
        "Invalid log type (must be 'enter', 'exit', or 'mdi'.)",               // 549
        "Invalid register type (internal error).",                             // 550
        "Only 32-bit data size supported.",                                    // 551
        "Could not find a registered VTI TAP group corresponding to pseudo-probe serial number.", // 552
        "No trace saved since using fake data.",                               // 553
        "Processor already suspended (DMActivate and DMSuspend must be balanced).", // 554
        "DMSuspend depth is read only.",                                       // 555
        "Trace message (TM) mode is not supported for Broadcom trace.",        // 556
        "Error spawning external process.",                                    // 557
        "Spawned external process has exited gracefully but with error status.", // 558
        "Spawned external process has terminated abnormally.",                 // 559
        "Trace memory size must be 32, 64, or 128.",                           // 560
        "ECR read all ones (0xFFFFFFFF).  Invalid, JTAG chain broken?",        // 561
        "ECR read all ones (0xFFFFFFFF).  " +
            "Invalid, JTAG chain broken?  Use 'jtaginit force' to re-establish JTAG chain.", // 562
        "ECR read all zeros (0x00000000).  No probe enable.",                  // 563
        "Invalid reset type for boot mode.  " +
            "Must be 'auto', 'ejtagboot', or 'normalboot'.",                   // 564
        "Invalid reset type.  " +
            "Must be 'all, 'cpu', 'ejtagboot', 'normalboot', or 'target'.",    // 565
        "Target processor does not support instruction cache miss qualification of pc sample scans.", // 566
        "Target processor does not support omission of ASID from pc sample scans.", // 567
        "Reset acknowledge called but reset occurred bit (Rocc) is not set.",  // 568
        "Cannot step while device is running.",                                // 569
        "Cannot go from reset while device is running.",                       // 570
        "Invalid boot mode (must be 'auto', 'ejtagboot', or 'normalboot').",   // 571
        "Unable to halt after reset (EJTAG 2.0).",                             // 572
        "Team name does not exist.",                                           // 573
        "Team already exists.",                                                // 574
        "Cannot rename team since new name already in use.",                   // 575
        "License contents are too large to fit within the designated space of probe flash.", // 576
        "Unexpected reentry into debug mode detected.",                        // 577
        "License content is invalid.",                                         // 578
        "This operation is not available using a network connection to probe, " +
            "but is available using a USB connection to probe.",               // 579
        "Config TraceCmMaster must be 0 when using a CM device with a CM TAP.", // 580
        "No device found to reset.",                                           // 581
        "Invalid real number.  Examples:  .25, 0.25, 12, 12.34",              // 582
        "Probe width setting must be auto, 4, 8, or 16.",                      // 583
        "Value must be 0, 1, or 'auto'.",                                      // 584
        "Dequeuer version must be 1 or 2.",                                    // 585
        "Cannot fastbreak until the target device has halted at least once.",  // 586
        "Segment inaccessible in user mode.",                                  // 587
        "Segment inaccessible in supervisor mode.",                            // 588
        "Collected trace has no timestamp information available.",             // 589
        "Invalid configSave option. Must be never, now, or exit.",             // 590
        "Probe was unable to get processor to resume after a fastbreak access.", // 591
        "MIPS Lite probe does not support MIPS interAptiv cores.",             // 592
        "MIPS Lite probe does not support MIPS proAptiv cores.",               // 593
        "Tracemode +stc requires system trace to be present in hardware.",     // 594
        "Tracemode +ste requires system trace to be present in hardware.",     // 595
        "Unable to find an unallocated probe driver handle.",                  // 596
        "Unable to create temporary file.",                                    // 597
        "Not applicable to probes other than Navigator DeepTrace Probe.",      // 598
        "The processor was not configured to include the 'source' field of trace.", // 599
        "Coprocessor is not accessible.",                                      // 600
        "Guest specified but Virtualization Module is not present.",           // 601
        "Cannot sample guest ID in a processor that does not implement VZ module.", // 602
        "Cannot sample guest ID; processor implements VZ module but does " +
            "is not configured to support guest ID.",                          // 603
        "Bad VTI TAP group id.",                                               // 604
        "Accessing guest coprocessor resources while running (fastbreak) is not supported.", // 605
        "MSA module is not present.",                                         // 606
        "MSA module is not enabled because Config5.MSAEn=0.",                 // 607
        "MSA module is not accessible because Status.CU1=1 and Status.FR=0.",  // 608
        "MSA module is not accessible while processor is running.",            // 609
        "VTI read/write FDC not supported.",                                   // 610
        "FDC is not supported by the connected device.",                       // 611
        "Accessing an XPA-extended CP0 register while running (fastbreak) " +
            "is not supported.",                                               // 612
        "Flash Protect Register is not writable.",                             // 613
        "Address is not in a protected address range.",                        // 614
        "Flash Protect operation failed.",                                     // 615
        "Flash Chip Erase command will not work on that address.",             // 616
        "Last flash write or erase failed to complete.  Status cleared. Please try operation again.", // 617
        "Low-voltage detected.  Status cleared. Please try operation again.",  // 618
        "End of error list.",                                                  // 619
    };
}
