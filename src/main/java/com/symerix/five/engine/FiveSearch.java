/*
 * Picks computer moves for five-in-a-row with an iterative-deepening negamax alpha-beta search
 * over a FiveEvaluate board. FMove lists every point: slots before FCurMove hold the moves played,
 * in order, and the rest are candidates ordered by FHScore, a history score that grows for moves
 * that raised alpha. SetBoard records a real move, GetBestMove searches from the current position,
 * and AlphaBeta places and removes trial stones, swapping each candidate into the slot for its
 * ply. Per-ply boxes in FLTPoint and FRBPoint keep candidates near stones already placed; Init
 * resets everything for a new game.
 */
package com.symerix.five.engine;

public class FiveSearch {
    class TPoint
    {
        int X,Y;//坐标
    }
    /**
     * Set only at the root of AlphaBeta, to a point object held in FMove.
     */
    private TPoint FBestMove=new TPoint();
    /**
     * psBlack or psWhite for a five, psNone for a draw, psInvalid while play goes on.
     */
    public int FWinner;
    private FiveEvaluate FEvaluator;
    /**
     * Parallel arrays, 361 = 19*19, always swapped together.
     */
    private TPoint []FMove=new TPoint[361];
    private  int []FScore=new int[361];
    private  int []FHScore=new int[361];
    /**
     * One more entry than FMove because SetSearchRange writes ply+1.
     */
    private TPoint []FLTPoint=new TPoint[362];
    private TPoint []FRBPoint=new TPoint[362];
    private final static int psBlack=0;
    private  final static int psWhite=1;
    private final static int psNone=2;
    private final static int psInvalid=3;
    private final static int scBlack=0;
    public int FCurMove;
    private int ToGrids,MaxStep;
    /**
     * ply is the FMove slot for the next stone and fixes its colour (ply%2, black on even), M is
     * the root depth and N the depth left. Each candidate is played, searched with the negated
     * window, undone and swapped back, so FMove is unchanged on return.
     */
    private int AlphaBeta(int ply,int M,int N,int alpha,int beta)
    {//博弈树的alpha-beta剪枝搜索
        int i,k,result=-10000,score;
        boolean doSearch;
        TPoint tempMove=new TPoint();
        if(!IsGameOver()){//没有决出胜负
            if(N>=1){//未到底层搜索深度
                i=ply;
                while(i<MaxStep){//枚举以后的走步找最好的一步走法
                    // Bounds are strict: after one stone at (8,8) the box is (5,5)-(11,11), so
                    // only 6..10 on each axis are tried.
                    doSearch=(FLTPoint[ply].X<FMove[i].X)&&(FLTPoint[ply].Y<FMove[i].Y)&&(FRBPoint[ply].X>FMove[i].X)&&(FRBPoint[ply].Y>FMove[i].Y);
                    if(doSearch){//判断是否在影响区域
                        tempMove=FMove[ply];
                        FMove[ply]=FMove[i];
                        FMove[i]=tempMove;
                        k=FHScore[ply];
                        FHScore[ply]=FHScore[i];
                        FHScore[i]=k;
                        FEvaluator.SetBoard(FMove[ply].X,FMove[ply].Y,ply%2);
                        SetSearchRange(ply,FMove[ply].X,FMove[ply].Y);//设置当前深度的影响区域，保存到下一深度
                        score=-(AlphaBeta(ply+1,M,N-1,-beta,-alpha));
                        FEvaluator.SetBoard(FMove[ply].X,FMove[ply].Y,psNone);
                        tempMove=FMove[ply];
                        FMove[ply]=FMove[i];
                        FMove[i]=tempMove;
                        k=FHScore[ply];
                        FHScore[ply]=FHScore[i];
                        FHScore[i]=k;
                        // The swap back returned the candidate to slot i; the bonus 1<<N weighs
                        // depth left, e.g. 8 at N=3.
                        if(score>alpha){
                            alpha=score;
                            if(N==M)
                                FBestMove=FMove[i];
                            FHScore[i]+=(1<<N);
                        }
                        if(alpha>=beta)
                            break;
                    }
                    i++;
                }
                result= alpha;
            }else{//已达到最大搜索深度
                // Scored from the view of the side whose stone would go in slot ply.
                result= FEvaluator.GetScore(ply%2);
            }
        }else{//如果决出胜负
            result=FEvaluator.GetScore(ply%2);
        }
        return result;
    }
    /**
     * Sorts slots L..R by FHScore, highest first, moving FScore and FMove along so the three stay
     * aligned.
     */
    private void QuickSort( int L, int R)
    { int i,j,m,afHScore;
        TPoint tempMove=new TPoint();
        i = L; j = R; m =FHScore[(L + R) / 2];
        do{
            while (FHScore[i] > m) i++;
            while (m > FHScore[j]) j--;
            if (i <= j){
                afHScore=FHScore[i];
                FHScore[i]=FHScore[j];
                FHScore[j]=afHScore;
                afHScore=FScore[i];
                FScore[i]=FScore[j];
                FScore[j]=afHScore;
                tempMove=FMove[i];
                FMove[i]=FMove[j];
                FMove[j]=tempMove;
                i++;
                j--;
            }
        }while (i<=j);
        if (L<j) QuickSort(L,j);
        if (i<R) QuickSort(i,R);
    }
    /**
     * Widens this ply's box to reach three beyond (X,Y) for the next ply; Init leaves the box
     * empty, so the first stone alone sets it.
     */
    private void SetSearchRange(int CurMove,int X,int Y)
    {
        if(FLTPoint[CurMove].X>X-3) FLTPoint[CurMove+1].X=X-3;else FLTPoint[CurMove+1].X=FLTPoint[CurMove].X;
        if(FLTPoint[CurMove].Y>Y-3) FLTPoint[CurMove+1].Y=Y-3;else FLTPoint[CurMove+1].Y=FLTPoint[CurMove].Y;
        if(FRBPoint[CurMove].X<X+3) FRBPoint[CurMove+1].X=X+3;else FRBPoint[CurMove+1].X=FRBPoint[CurMove].X;
        if(FRBPoint[CurMove].Y<Y+3) FRBPoint[CurMove+1].Y=Y+3;else FRBPoint[CurMove+1].Y=FRBPoint[CurMove].Y;
    }

    /**
     * Re-sorts unplayed moves by history before each depth, so earlier passes order later ones;
     * deepening stops once the chosen move leaves a five for either side. Example: (3,5) on 15
     * returns 34.
     */
    public int GetBestMove(int nDepth)
    {
        int result=0;//当前计算机最好的走步
        int depth;
        depth =1;//起始搜索层数
        while(depth<nDepth+1){//逐渐加大搜索层数以便取得最好的走步
            QuickSort(FCurMove,MaxStep-1);
            AlphaBeta(FCurMove,depth,depth,-20000,20000);
            FEvaluator.SetBoard(FBestMove.X,FBestMove.Y,FCurMove%2);
            boolean bFive=Math.abs(FEvaluator.GetScore((FCurMove+1)%2))==9999;
            // The trial stone comes off either way; the caller plays the move itself.
            FEvaluator.SetBoard(FBestMove.X,FBestMove.Y,psNone);
            if(bFive)
                break;
            depth++;
        }
        result=(FBestMove.X-1)*ToGrids+FBestMove.Y-1;
        return result;
    }

    public int GetBoard(int X,int Y)
    {
        return FEvaluator.GetBoard(X,Y);
    }

    public TPoint GetMove(int i)
    {
        return FMove[i] ;
    }
    public int GetScore(int i)
    {
        return FScore[i];
    }


    /**
     * Point (X,Y) starts in slot (Y-1)*ToGrids+X-1.
     */
    public void Init(int nGrids)
    {
        int i,j,k;
        for(i=0;i<361;i++)
        {
            FMove[i].X=0;
            FMove[i].Y=0;
            FScore[i]=0;
            FHScore[i]=0;
        }
        for(i=0;i<362;i++)
        {
            FLTPoint[i].X=0;
            FLTPoint[i].Y=0;
            FRBPoint[i].X=0;
            FRBPoint[i].Y=0;
        }
        FBestMove.X=0;
        FBestMove.Y=0;
        ToGrids=nGrids;
        FEvaluator.Init(ToGrids);
        FCurMove=0;
        FWinner=psInvalid;
        MaxStep=ToGrids*ToGrids;
        // Ring i is a point's distance from the nearest edge, stored in both scores so the sort
        // puts central points first; on 15, k is 8 and (8,8) is ring 7.
        k=(ToGrids+1)/2;
        for(i=1;i<ToGrids+1;i++)
            for(j=1;j<ToGrids+1;j++)
            {
                FMove[(i-1)*ToGrids+j-1].X=j;
                FMove[(i-1)*ToGrids+j-1].Y=i;
                FLTPoint[(i-1)*ToGrids+j-1].X=ToGrids;
                FLTPoint[(i-1)*ToGrids+j-1].Y=ToGrids;
                FRBPoint[(i-1)*ToGrids+j-1].X=0;
                FRBPoint[(i-1)*ToGrids+j-1].Y=0;
            }
        for(i=0;i<k;i++)//环数
        {
            for(j=i+1;j<ToGrids-i+1;j++){
                FScore[i*ToGrids+j-1]=i;
                FHScore[i*ToGrids+j-1]=i;
                FScore[(ToGrids-i-1)*ToGrids+j-1]=i;
                FHScore[(ToGrids-i-1)*ToGrids+j-1]=i;
            }
            for(j=i+1;j<ToGrids-i+1;j++){
                FScore[(j-1)*ToGrids+i]=i;
                FHScore[(j-1)*ToGrids+i]=i;
                FScore[(j-1)*ToGrids+ToGrids-(i+1)]=i;
                FHScore[(j-1)*ToGrids+ToGrids-(i+1)]=i;
            }

        }
        if(i>=k) QuickSort(0,MaxStep-1);
    }
    /**
     * Draw is tested first; otherwise ±9999 from black's view marks a five, and before any move
     * the game counts as running.
     */
    public boolean IsGameOver()
    {
        boolean result=true;
        int Point;
        if(FEvaluator.IsDraw()){
            FWinner=psNone;
        }
        else{
            if(FCurMove>0) Point=FEvaluator.GetScore(scBlack); else Point=0;
            if(Point==9999) FWinner=psBlack;
            else if(Point==-9999) {FWinner=psWhite;result=true;}
            else {FWinner=psInvalid;result=false;}
        }
        return result;
    }
    /**
     * A stone is swapped into slot FCurMove by copying coordinates, with FScore from the next
     * mover's view; a point not among unplayed slots leaves FCurMove unchanged.
     */
    public void SetBoard(int X,int Y,int Value)
    {
        int i,k;
        FEvaluator.SetBoard(X,Y,Value);
        if(Value!=psNone)
        {
            SetSearchRange(FCurMove,X,Y);//落子后更新搜索范围
            i=FCurMove;
            while(i<MaxStep)
            {
                if((FMove[i].X==X)&&(FMove[i].Y==Y))
                {
                    FMove[i].X=FMove[FCurMove].X;
                    FMove[i].Y=FMove[FCurMove].Y;
                    FScore[i]=FScore[FCurMove];
                    FMove[FCurMove].X=X;
                    FMove[FCurMove].Y=Y;
                    FScore[FCurMove]=FEvaluator.GetScore((FCurMove+1)%2);
                    k=FHScore[i];
                    FHScore[i]=FHScore[FCurMove];
                    FHScore[FCurMove]=k;
                    FCurMove++;
                    break;
                }
                i++;
            }
        }
        else
        {
            // Only the counter moves, so the point cleared must be the last one placed.
            FCurMove--;
        }
    }
    /**
     * Every point object is made once here; Init and SetBoard only overwrite fields.
     */
    public FiveSearch()
    {
        FEvaluator = new FiveEvaluate();
        int i;
        for(i=0;i<361;i++)
            FMove[i]=new TPoint();
        for(i=0;i<362;i++)
            FLTPoint[i]=new TPoint();
        for(i=0;i<362;i++)
            FRBPoint[i]=new TPoint();
    }
}
