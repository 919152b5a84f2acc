/*
 * Folds a type and a state into one code, type * 3 plus a state bucket where state 0 gives 0,
 * state 1 gives 1 and any other state gives 2. For example type 1 with state 5 gives 5, and type 2
 * with state 0 gives 6.
 */
package cn.drabeto.sdk.utils;

public class CheckLoginStateUtil {

    public static int getState(int type, int state){
        int mtype = 0;
        switch (type){
            case 0:
                if (state == 0){
                    mtype = 0;
                }else if (state == 1){
                    mtype = 1;
                }else {
                    mtype = 2;
                }
                break;
            case 1:
                if (state == 0){
                    mtype = 3;
                }else if (state == 1){
                    mtype = 4;
                }else {
                    mtype = 5;
                }
                break;
            case 2:
                if (state == 0){
                    mtype = 6;
                }else if (state == 1){
                    mtype = 7;
                }else {
                    mtype = 8;
                }
                break;
        }
        // A type outside 0 to 2 matches no case and returns 0, the same code as type 0 with state
        // 0.
        return mtype;
    }

}
