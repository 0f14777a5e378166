/*
 * Keeps a running picture of a five-in-a-row board as scan lines (every column, every row and each
 * diagonal in both directions that holds at least five cells) and counts, per line and per colour,
 * the runs of two, three, four and five it holds. SetBoard writes a point into each scan line
 * crossing it and re-analyses only those lines, so FBoardState stays the total over all lines
 * without a full rescan. GetScore turns those totals into a score for one side, and IsDraw reports
 * when no line has room for five left. Init builds the line layout that SetBoard and GetBoard
 * depend on.
 */
package com.symerix.five.engine;

public class FiveEvaluate {
    /**
     * Indices into the seven pattern counts: 0 to 2 are runs of two, three and four blocked on at
     * least one side, 3 to 5 the same runs open on both sides, and 6 is five or more in a row.
     */
    private final static  int pcSTwo=0;
    private final static  int pcSThree=1;
    private final static  int pcSFour=2;
    private final static  int pcTwo=3;
    private final static  int pcThree=4;
    private final static  int pcFour=5;
    private final static  int pcFive=6;//成五是数组能保存的下标最大值了
    /**
     * Stone colours double as the colour index of the counts; psNone marks an empty cell and
     * psInvalid the sentinel that bounds every scan line.
     */
    private final static int scBlack=0;
    private final static int scWhite=1;
    private final static int psNone=2;
    private final static int psInvalid=3;
    /**
     * One flag per scan line, true while AnalyseLine found a stretch with room for five;
     * FValidLineCount counts the true flags.
     */
    private boolean [] FIsValidLine=new boolean[96];
    private int FValidLineCount;
    /**
     * Indexed [line][colour][pattern]; FBoardState is the sum of these over all lines.
     */
    private int[][][] FLinesState;//占用2*96*7*4=5376字节
    private int[][] FBoardState;//棋盘算分的各类具体情况占用2*7*4=56字节
    //扫描行，占用4*96*21=8064字节
    private int [][] FScanLines;
    private int ToGrids,nUpRows,nDownRows,nLeftUp,nRightDown,nRightUp,nLeftDown;
    /**
     * Takes this line's old counts out of the board totals, then walks it from cell 1 to the
     * sentinel and adds each run back to both.
     */
    private void AnalyseLine(int N)
    {
        int i = 1,nLen =0,nCount =0,nPos= 0;//nPos为棋子前的空白长度
        boolean bFlag= false;
        int curPointStatus;//当前点状态
        for(int j=0;j<2;j++)
        {
            for(int k=0;k<7;k++)
            {
                //算分的总状态，经过循环后减去该线的状态，就是其他线的状态
                FBoardState[j][k]=FBoardState[j][k]-FLinesState[N][j][k];
                //算分该该线的状态，置0。这样当前该线的状态=总体-其他线
                FLinesState[N][j][k]=0;
            }
        }
        while(FScanLines[N][i]!=psInvalid)
        {
            while(FScanLines[N][i]==psNone)
            {
                i++;
                nPos++;
                nLen++;
            }
            // Trailing empties alone still make the line valid if five or more long.
            if(FScanLines[N][i]==psInvalid)//扫描到行尾
            {
                //空白长度足够则为有效行
                if(nLen>=5)
                    bFlag= true;
            }else//落子的情况分析
            {//当前点状态
                // The run is the consecutive stones of this colour; the window then grows through
                // empties and further own stones up to an opposing stone or the sentinel, so nLen
                // is the room the run has.
                curPointStatus =FScanLines[N][i];
                while(FScanLines[N][i]== curPointStatus){//只要连着就可以
                    nLen++;//当前线的总长度
                    nCount++;//当前点无空白的长度
                    i++;
                }
                //计算可变长度
                while ((FScanLines[N][i]== curPointStatus) ||(FScanLines[N][i]==psNone))
                {
                    nLen++;
                    i++;
                }
                // Open means an empty before (nPos>0) and the window going on after the run.
                // Example: _XXX__ gives nPos 1, nCount 3, nLen 6, an open three; XXX___ from cell
                // 1 has nPos 0, a blocked three. Runs of one add nothing.
                if(nLen>=5){//空白+已经占位
                    bFlag= true;//有效行
                    if(nCount>=5)//成五
                    {
                        //当前颜色的线状态＋1
                        FLinesState[N][curPointStatus][pcFive]++;
                        //所有的线状态＋1
                        FBoardState[curPointStatus][pcFive]++;
                    }
                    //活四、活三、活二
                    if((nLen-nPos!=nCount)&&(nPos!=0))
                    {
                        if(nCount==4)
                        {
                            FLinesState[N][curPointStatus][pcFour]++;
                            FBoardState[curPointStatus][pcFour]++;
                        }
                        if(nCount==3)
                        {
                            FLinesState[N][curPointStatus][pcThree]++;
                            FBoardState[curPointStatus][pcThree]++;
                        }
                        if(nCount==2)
                        {
                            FLinesState[N][curPointStatus][pcTwo]++;
                            FBoardState[curPointStatus][pcTwo]++;
                        }
                    }else //冲四、眠三、眠二
                    {
                        if(nCount==4)
                        {
                            FLinesState[N][curPointStatus][pcSFour]++;
                            FBoardState[curPointStatus][pcSFour]++;
                        }
                        if(nCount==3)
                        {
                            FLinesState[N][curPointStatus][pcSThree]++;
                            FBoardState[curPointStatus][pcSThree]++;
                        }
                        if(nCount==2)
                        {
                            FLinesState[N][curPointStatus][pcSTwo]++;
                            FBoardState[curPointStatus][pcSTwo]++;
                        }
                    }
                }
                // Resumes right after the run (for _XXX__, i goes from 7 back to 5), so stones in
                // the extension are scanned as their own runs.
                i=i-nLen+nPos+nCount;//回到连子之后的位置继续扫描
                nLen=0;
                nCount=0;
                nPos=0;
            }
        }
        // The count changes only on a flip, so repeated analysis keeps FValidLineCount exact.
        if(FIsValidLine[N]!=bFlag){//当前行有效表示与之前扫的不同就加或者减
            FIsValidLine[N]=bFlag;
            if(bFlag)
            {
                FValidLineCount++;//从无效变成有效
            }
            else
            {
                FValidLineCount--;//从有效变成无效
            }
        }
    }
    /**
     * Reads the column line X-1, where the cell index is always Y.
     */
    public int GetBoard(int x,int y)
    {
        int result=0;
        // Coordinates are 1-based; off-board points read as psInvalid.
        if((x <1)||(x >ToGrids)||(y <1)||(y >ToGrids))
        {
            return psInvalid;
        }
        else
        {
            result=FScanLines[x-1][y];//竖行
        }
        return result;
    }

    /**
     * The first matching case, checked from own five down, decides a value near ±10000; only if
     * none match is a small sum built. Example: two blocked threes and one open two against one
     * opposing open two give 16 + 4 - 4 = 16.
     */
    public int GetScore(int side)
    {
        int result=0;
        int other;
        if(side==scBlack)other=scWhite; else other=scBlack;
        if(FBoardState[side][pcFive]>0) result= 9999;
        else if(FBoardState[other][pcFive]>0)  result= -9999;
        else if ((FBoardState[side][pcFour]>0)||(FBoardState[side][pcSFour]>1))  result= 9990;
        else if(FBoardState[side][pcSFour]>0)  result= 9980;
        else if((FBoardState[other][pcFour]>0)||(FBoardState[other][pcSFour]>1))  result= -9970;
        else if((FBoardState[other][pcSFour]>0)&&(FBoardState[other][pcThree]>0))  result= -9960;
        else if((FBoardState[other][pcSFour]==0)&&(FBoardState[side][pcThree]>0))  result= 9950;
        else if ((FBoardState[other][pcThree]>1)&&(FBoardState[side][pcThree]==0)&&(FBoardState[side][pcSThree]==0))  result= -9940;
        else
        {
            // An own open three can reach here only if the opponent holds a blocked four (else
            // 9950 would match), so one three nets 200 - 1000 = -800.
            if (FBoardState[side][pcThree]>1)  result= 2000;
            else if (FBoardState[side][pcThree]>0)  result= 200;
            if(FBoardState[other][pcSFour]>0) result=result-1000;
            if(FBoardState[other][pcThree]>1) result=result-500;
            else if(FBoardState[other][pcThree]>0) result=result-100;
            if(FBoardState[side][pcSThree]>0) result=result+FBoardState[side][pcSThree]*8;
            if(FBoardState[other][pcSThree]>0) result=result-FBoardState[other][pcSThree]*8;
            if(FBoardState[side][pcTwo]>0) result=result+FBoardState[side][pcTwo]*4;
            if(FBoardState[other][pcTwo]>0) result=result-FBoardState[other][pcTwo]*4;
            if(FBoardState[side][pcSTwo]>0) result=result+FBoardState[side][pcSTwo];
            if(FBoardState[other][pcSTwo]>0) result=result-FBoardState[other][pcSTwo];
        }
        return result;
    }

    /**
     * The clamp keeps 6*ToGrids-18 lines within 96 rows of 21 cells (19 plus two sentinels).
     */
    public void Init(int nGrids)
    {
        int  i,j,k;
        if(nGrids<6) nGrids=6; else if(nGrids>19) nGrids=19;
        ToGrids=nGrids;
        nUpRows=ToGrids-4;
        nDownRows=nUpRows-1;
        nLeftUp=ToGrids*2;
        nRightDown=nLeftUp+nUpRows;
        nRightUp=nRightDown+nDownRows;
        nLeftDown=nRightUp+nUpRows;
        FValidLineCount=0;
        // Every row gets a leading sentinel, even rows a smaller board leaves unused.
        for(i=0;i<96;i++)
            FScanLines[i][0]=psInvalid;
        for(i=0;i<96;i++)
            FIsValidLine[i]=false;
        for(i=0;i<96;i++)
            for(j=0;j<2;j++)
                for(k=0;k<7;k++)
                    FLinesState[i][j][k]=0;
        for(j=0;j<2;j++)
            for(k=0;k<7;k++)
                FBoardState[j][k]=0;
        for(i=0;i<nLeftUp;i++)
        {
            FScanLines[i][0]=psInvalid;//行首置无效
            for(j=0;j<ToGrids;j++)//棋盘内的点置空
                FScanLines[i][j+1]=psNone;
            FScanLines[i][ToGrids+1]=psInvalid;//行尾置无效
        }
        for(i=0;i<nUpRows;i++)//斜线扫描
        {
            FScanLines[i+nLeftUp][0]=psInvalid;
            // Line i of these blocks holds i+5 cells, so the longest has ToGrids.
            for(j=0;j<i+5;j++)
                FScanLines[i+nLeftUp][j+1]=psNone;
            FScanLines[i+nLeftUp][i+6]=psInvalid;
            FScanLines[i+nRightUp][0]=psInvalid;
            for(j=0;j<i+5;j++)
                FScanLines[i+nRightUp][j+1]=psNone;
            FScanLines[i+nRightUp][i+6]=psInvalid;
        }

        for(i=0;i<nDownRows;i++)
        {
            FScanLines[i+nRightDown][0]=psInvalid;
            // These lines hold ToGrids-1-i cells, down to 5 for the last.
            for(j=0;j<ToGrids-i-1;j++)
                FScanLines[i+nRightDown][j+1]=psNone;
            FScanLines[i+nRightDown][ToGrids-i]=psInvalid;
            FScanLines[i+nLeftDown][0]=psInvalid;
            for(j=0;j<ToGrids-i-1;j++)
                FScanLines[i+nLeftDown][j+1]=psNone;
            FScanLines[i+nLeftDown][ToGrids-i]=psInvalid;
        }
        for(i=0;i<2;i++)
            for(j=0;j<7;j++)
                FBoardState[i][j]=0;
        // Every line starts empty and so valid; IsDraw then counts the lines no stone has touched.
        for(i=0;i<nLeftDown+nDownRows;i++)
            AnalyseLine(i);
    }
    /**
     * True once no line can still take five.
     */
    public boolean IsDraw()
    {
        return FValidLineCount<1;
    }
    /**
     * Value must be a colour or psNone, as AnalyseLine indexes counts by the stored value.
     * Diagonals under five cells have no line, so corner points touch only their row and column.
     */
    public void SetBoard(int X,int Y,int Value)
    {
        int N,M;
        M=0;
        if((X <1)||(X >ToGrids)||(Y <1)||(Y >ToGrids))
        {
        }
        else
        {
            N=X-1;
            FScanLines[N][Y]=Value;//竖行
            AnalyseLine(N);
            N=ToGrids+Y-1;
            FScanLines[N][X]=Value;//横行
            AnalyseLine(N);
            M=X+Y;
            N=M-6+nLeftUp;
            if((M>5)&&(M<ToGrids+2))
            {
                FScanLines[N][X]=Value;//斜行从左下到右上
                AnalyseLine(N);
            }
            else if((M>ToGrids+1)&&(M<ToGrids+ToGrids-3))
            {
                FScanLines[N][ToGrids+1-Y]=Value;
                AnalyseLine(N);
            }
            // Y>=X runs down from nLeftDown-1 into the nRightUp block with cell X, so (5,5) lands
            // on the full-length main diagonal; X>Y starts at nLeftDown with cell Y.
            N=nLeftDown-1+X-Y;
            if((Y-X>-1)&&(Y-X<nUpRows))
            {
                FScanLines[N][X]=Value;
                AnalyseLine(N);
            }
            else if((X-Y>0)&&(X-Y<nUpRows))
            {
                FScanLines[N][Y]=Value;
                AnalyseLine(N);
            }
        }
    }
    /**
     * Sized for the 19 by 19 maximum.
     */
    public FiveEvaluate()
    {
        FLinesState= new int[96][2][7];
        FBoardState= new int[2][7];
        FScanLines= new int[96][21];
    }
}
