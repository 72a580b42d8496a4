/*
 * Decodes an int bit mask into named boolean fields and keeps the raw value in flags. The
 * constructor walks from 2^25 down to 2^1, subtracting each power that still fits, so each test
 * sees only the bits below it.
 */
package com.veldavo.yildiz;

public class FlagBits {
    /**
     * The mask exactly as passed in, before any subtraction.
     */
    public int flags;
    public boolean flag25;
    public boolean flag23;
    public boolean flag22;
    public boolean flag21;
    public boolean flag20;
    public boolean flag19;
    public boolean flag18;
    public boolean flag17;
    public boolean flag16;
    public boolean flag15;
    public boolean flag14;
    public boolean flag13;
    public boolean flag12;
    public boolean flag11;
    public boolean flag9;
    public boolean flag8;
    public boolean flag7;
    public boolean flag6;
    public boolean flag5;
    public boolean flag4;
    public boolean flag3;
    public boolean flag2;
    public boolean flag1;

    public FlagBits(int inflags){
        //Bitler buyukten kucuge cozulur; 2^24 de flag25 alanini acar (kapatmaz), 2^10 ve 2^0 atlanir
        flags = inflags;
        // Expects a non-negative mask below 2^26. A higher bit leaves the remainder equal to each
        // next power, so every flag is set, and a negative mask sets none.
        if(inflags-33554432>=0){flag25 = true; inflags-=33554432;}else{flag25 = false;}
        // There is no else here. For example, 16777216 + 8 gives flag25 and flag3 true and every
        // other flag false.
        if(inflags-16777216>=0){flag25 = true; inflags-=16777216;}
        if(inflags-8388608>=0){flag23 = true; inflags-=8388608;}else{flag23 = false;}
        if(inflags-4194304>=0){flag22 = true; inflags-=4194304;}else{flag22 = false;}
        if(inflags-2097152>=0){flag21 = true; inflags-=2097152;}else{flag21 = false;}
        if(inflags-1048576>=0){flag20 = true; inflags-=1048576;}else{flag20 = false;}
        if(inflags-524288>=0){flag19 = true; inflags-=524288;}else{flag19 = false;}
        if(inflags-262144>=0){flag18 = true; inflags-=262144;}else{flag18 = false;}
        if(inflags-131072>=0){flag17 = true; inflags-=131072;}else{flag17 = false;}
        if(inflags-65536>=0){flag16 = true; inflags-=65536;}else{flag16 = false;}
        if(inflags-32768>=0){flag15 = true; inflags-=32768;}else{flag15 = false;}
        if(inflags-16384>=0){flag14 = true; inflags-=16384;}else{flag14 = false;}
        if(inflags-8192>=0){flag13 = true; inflags-=8192;}else{flag13 = false;}
        if(inflags-4096>=0){flag12 = true; inflags-=4096;}else{flag12 = false;}
        if(inflags-2048>=0){flag11 = true; inflags-=2048;}else{flag11 = false;}
        // The 2^10 bit is removed so it cannot spill into lower flags, but no field records it.
        if(inflags-1024>=0){inflags-=1024;}
        if(inflags-512>=0){flag9 = true; inflags-=512;}else{flag9 = false;}
        if(inflags-256>=0){flag8 = true; inflags-=256;}else{flag8 = false;}
        if(inflags-128>=0){flag7 = true; inflags-=128;}else{flag7 = false;}
        if(inflags-64>=0){flag6 = true; inflags-=64;}else{flag6 = false;}
        if(inflags-32>=0){flag5 = true; inflags-=32;}else{flag5 = false;}
        if(inflags-16>=0){flag4 = true; inflags-=16;}else{flag4 = false;}
        if(inflags-8>=0){flag3 = true; inflags-=8;}else{flag3 = false;}
        if(inflags-4>=0){flag2 = true; inflags-=4;}else{flag2 = false;}
        // This last step does not subtract, so the 2^0 bit is ignored: 3 and 2 both give only
        // flag1, while 1 gives none.
        if(inflags-2>=0){flag1 = true;}else{flag1 = false;}
    }
}
