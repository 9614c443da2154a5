-- Tables of the site's database, one statement per table.
-- Ids read as max(id)+1 by the code are plain keys; ids that no insert names are identity columns.
-- Counters that the code raises with col=col+1 start at 0; dates that no insert names default to the
-- time of the insert.

-- games and players

create table Match (
	ID int not null primary key,
	GameID int,
	Loopnumber int,
	MatchName varchar(255),
	BlackPlayerID int,
	WhitePlayerID int,
	BlackDan varchar(20),
	WhiteDan varchar(20),
	Result int,
	ResultNumber float,
	ResultString varchar(50),
	TieZi int,
	TieNumber float,
	TieziString varchar(50),
	HandNumber int,
	HandAhead varchar(20),
	BoardSize int default 19,
	HoldPlace varchar(255),
	HoldDate datetime,
	HoldDateString varchar(100),
	Chessmanual image,
	ChessmanualType varchar(20),
	MD5String varchar(64),
	UploadID int,
	UploadDate datetime default getdate() not null,
	HitNumber int default 0,
	CommentaryNumber int default 0,
	VotingAmount int default 0,
	Confirmed int default 1,
	Final int default 0,
	LastEditID int,
	LastEditDate datetime,
	SameMatchID int,
	err int
);

create table matchTrash (
	ID int not null,
	GameID int,
	Loopnumber int,
	MatchName varchar(255),
	BlackPlayerID int,
	WhitePlayerID int,
	BlackDan varchar(20),
	WhiteDan varchar(20),
	Result int,
	ResultNumber float,
	ResultString varchar(50),
	TieZi int,
	TieNumber float,
	TieZiString varchar(50),
	HandNumber int,
	HandAhead varchar(20),
	BoardSize int,
	HoldPlace varchar(255),
	HoldDate datetime,
	HoldDateString varchar(100),
	Chessmanual image,
	ChessmanualType varchar(20),
	MD5String varchar(64),
	Uploadid int,
	UploadDate datetime,
	HitNumber int,
	CommentaryNumber int,
	VotingAmount int,
	Confirmed int,
	Final int,
	LastEditID int,
	LastEditDate datetime
);

create table matchinlive (
	ID int not null primary key,
	GameID int,
	Loopnumber int,
	MatchName varchar(255),
	BlackPlayerID int,
	WhitePlayerID int,
	BlackDan varchar(20),
	WhiteDan varchar(20),
	Result int,
	ResultNumber float,
	TieZi int,
	TieNumber float,
	HandNumber int,
	BoardSize int default 19,
	HoldPlace varchar(255),
	HoldDate datetime,
	HoldDateString varchar(100),
	Chessmanual image,
	ChessmanualType varchar(20),
	MD5String varchar(64),
	Uploadid int,
	UploadDate datetime default getdate(),
	HitNumber int default 0,
	CommentaryNumber int default 0,
	VotingAmount int default 0,
	MatchState int default 1,
	savedMatchID int
);

create table Player (
	ID int not null primary key,
	Name varchar(100),
	Name2 varchar(100),
	Title varchar(100),
	FirstLetter varchar(10),
	Sex int,
	Dan varchar(20),
	BirthDay datetime,
	BirthPlace varchar(100),
	Nation varchar(50),
	NationID int,
	PlayerClass int,
	EditorID int,
	HitNumber int default 0,
	CommentaryNumber int default 0,
	Confirmed int default 1
);

create table PlayerHeadPhoto (
	PlayerID int not null primary key,
	Title varchar(255),
	HeaderImage image,
	Length int,
	Ext varchar(20),
	UploadUserID int
);

create table PlayerInfor (
	ID int not null primary key,
	PlayerID int,
	OrderCode int,
	EventDate varchar(50),
	Title varchar(255),
	Content text,
	UploadID int,
	UploadDate datetime default getdate()
);

create table PlayerInforPhoto (
	ID int not null primary key,
	PlayerInforID int,
	Title varchar(255),
	PhotoImage image,
	Length int,
	Width int,
	Height int,
	Ext varchar(20)
);

-- one row per player, day, nation, class, game and manual flag; TotalCount and VictoryCount are
-- read but never written, so they are computed from the written counts
create table PlayerStatistic (
	ID int not null,
	STYear int,
	STMonth int,
	STDay int,
	viaNationID int,
	viaPlayerClass int,
	detailGameID int,
	noManual int,
	BlackCount int default 0,
	WhiteCount int default 0,
	BlackVictoryCount int default 0,
	WhiteVictoryCount int default 0,
	BlackVictoryCount_MID int default 0,
	WhiteVictoryCount_MID int default 0,
	BlackCount_MID int default 0,
	WhiteCount_MID int default 0,
	TotalCount int as (BlackCount + WhiteCount),
	VictoryCount int as (BlackVictoryCount + WhiteVictoryCount)
);

create table Nation (
	ID int not null primary key,
	Name varchar(100),
	Code varchar(20)
);

create table ForeignName (
	CName varchar(100),
	JName1 varchar(100),
	JName2 varchar(100)
);

create table GameClass (
	ID int not null primary key,
	Name varchar(100),
	Description varchar(255),
	Weight float,
	Code int
);

create table GameGeneralInfor (
	ID int not null primary key,
	Name varchar(255),
	Owner varchar(255),
	Frequency varchar(100),
	Regulation varchar(8000),
	Description varchar(8000),
	FeatureWord varchar(255),
	Amateur int default 0,
	GameClassID int
);

-- HoldDate and FinishDate are written as strings (GameDetailInforDAO binds "")
create table GameDetailInfor (
	ID int not null primary key,
	GeneralID int,
	Name varchar(255),
	HoldDate varchar(50),
	FinishDate varchar(50),
	HoldPlace varchar(255),
	AutoRecord int default 0,
	Tiezi int,
	TieNumber float,
	LayoutLevel int
);

create table GameGeneralDescription (
	ID int identity primary key,
	GameID int,
	Title varchar(255),
	Content text,
	OrderCode int,
	CreateID int,
	CreateDate datetime default getdate(),
	EditID int,
	EditDate datetime default getdate()
);

create table GameDetailDescription (
	ID int identity primary key,
	GameID int,
	Title varchar(255),
	Content text,
	OrderCode int,
	CreateID int,
	CreateDate datetime default getdate(),
	EditID int,
	EditDate datetime default getdate()
);

create table GameGroupOrganization (
	ID int not null primary key,
	GameDetailID int,
	UplevelID int,
	Player1ID int,
	Player2ID int,
	Player1Dan varchar(20),
	Player2Dan varchar(20),
	BlackSide int,
	Result int,
	ResultNumber float,
	HandNumber int,
	HoldDate datetime,
	HoldPlace varchar(255),
	MatchID int,
	createDatetime datetime default getdate() not null
);

create table MatchLoop (
	ID int not null primary key,
	Code varchar(20),
	Name varchar(100)
);

create table KeyWordLib (
	ID int not null primary key,
	KeyWord varchar(100),
	Description varchar(255)
);

create table MatchKeyWord (
	MatchID int,
	KeyWordID int
);

create table MonthBestMatch (
	BestYear int,
	BestMonth int,
	MatchID int
);

create table UserVotingRecord (
	UserId int,
	VotingTime datetime
);

-- opening analysis, filled from the stored game records

create table MatchStartingForm (
	MatchID int,
	angle int,
	Step varchar(255),
	ZStep varchar(255),
	Step1Color int,
	XYswap int,
	StepNumber int
);

create table MatchStartingLayout (
	MatchID int,
	StepNumber int,
	ZStep varchar(255),
	NextStep varchar(255),
	BlackZStep varchar(255),
	WhiteZStep varchar(255)
);

create table MatchStartingStep (
	MatchID int,
	Step1Color int,
	StepNumber int,
	ZStep varchar(255),
	NextStep varchar(255),
	Step varchar(255)
);

create table MatchStepComment (
	MatchID int,
	number int,
	Step varchar(255),
	Comment varchar(8000),
	LetterList varchar(8000),
	BoardSize int,
	UpdateDate datetime default getdate()
);

create table JosekiComment (
	ID int not null primary key,
	Step varchar(255),
	Comment varchar(8000),
	LetterList varchar(8000),
	CreatorID int,
	CreateDate datetime default getdate(),
	LastEditorID int,
	LastEditDate datetime
);

-- commentary

create table Commentary (
	ID int not null primary key,
	TypeChar varchar(10),
	ConnectID int,
	UserID int,
	UserName varchar(100),
	Title varchar(255),
	HeadContent varchar(8000),
	Content text,
	IPaddress varchar(50),
	Plaza int,
	Deleted int default 0,
	Allowed int default 1,
	HitNumber int default 0,
	SubmitDate datetime default getdate(),
	postDatetime datetime,
	EditorID int,
	EditorDatetime datetime
);

create table CommentaryPhoto (
	ID int not null primary key,
	CommentaryID int,
	Photo image,
	Width int,
	Height int,
	Length int,
	Name varchar(255),
	ext varchar(20)
);

create table SecondCommentary (
	ID int not null primary key,
	PrimaryID int,
	UserID int,
	UserName varchar(100),
	Title varchar(255),
	HeadContent varchar(8000),
	Content text,
	IPaddress varchar(50),
	Plaza int,
	Deleted int default 0,
	Allowed int default 1,
	HitNumber int default 0,
	SubmitDate datetime default getdate()
);

create table SecondCommentaryPhoto (
	ID int not null primary key,
	SecondCommentaryID int,
	Photo image,
	Width int,
	Height int,
	Length int,
	Name varchar(255),
	ext varchar(20),
	deleted int default 0
);

create table CommentarySwitch (
	TypeChar varchar(10),
	ConnectID int,
	Allow int,
	SwitchDate datetime default getdate()
);

create table Comment (
	CID int not null primary key,
	CatID int,
	UID int,
	ConnectID int,
	Title varchar(255),
	Content varchar(8000),
	CreateDate datetime,
	EditDate datetime,
	IsDelete tinyint default 0,
	Hits int default 0
);

create table CommentReply (
	RID int not null primary key,
	CID int,
	UID int,
	Content varchar(8000),
	CreateDate datetime,
	EditDate datetime,
	IsDelete tinyint default 0
);

create table CommentCategory (
	CatID int not null primary key,
	CatName varchar(100),
	CatLevel int,
	CatParent int,
	CatType tinyint
);

create table ErrorReport (
	ID int not null primary key,
	TypeChar varchar(10),
	ConnectID int,
	Description varchar(8000),
	ReportUserID int,
	ReportDate datetime default getdate(),
	Processed int default 0,
	ProcessUserID int,
	ProcessDate datetime,
	Suggestion varchar(8000)
);

-- site users

create table SiteUser (
	ID int not null primary key,
	LoginName varchar(50),
	FullName varchar(100),
	CityID varchar(50),
	ClassType int,
	PassWord varchar(100),
	Question varchar(255),
	Answer varchar(255),
	Sex int,
	Email varchar(100),
	RegIP varchar(50),
	Dan varchar(20),
	RegDate datetime default getdate(),
	LastLoginDate datetime,
	LoginTimes int default 0,
	Validate int default 1
);

create table siteuserextend (
	userid int not null primary key,
	industry varchar(100),
	duty varchar(100),
	education varchar(100),
	monthlyplay varchar(100),
	marriage varchar(50),
	qq varchar(50),
	icq varchar(50),
	msn varchar(100),
	address varchar(255),
	postalcode varchar(20),
	phone varchar(50)
);

create table UserAction (
	AID int not null primary key,
	UserID int,
	ConnectID int,
	ConnectType int,
	CreateDate datetime default getdate()
);

create table UserDefault (
	UserID int,
	DefaultClass varchar(100),
	DefaultValue varchar(8000)
);

create table WindowBackground (
	Userid bigint,
	FrameID varchar(100),
	FileName varchar(255),
	PictureContent image,
	length int,
	UseDefault int default 0
);

create table ImmediateMessage (
	id bigint not null primary key,
	fromUserID int,
	toUserID int,
	Message varchar(8000),
	fromDate datetime default getdate(),
	toDate datetime,
	ReadState int default 0,
	fromDeleteFlag varchar(1) default '0',
	toDeleteFlag varchar(1) default '0'
);

-- play on the site: rooms, tables, games against people and against the machine

create table Man_Man_Room (
	ID int not null primary key,
	Name varchar(100),
	Description varchar(8000),
	CreateDate datetime default getdate() not null,
	SiteGameID int default -1,
	SiteGameLoopID int default -1,
	BaseTime int default 0,
	RewardTime int default 0,
	Overtime int default 0,
	Overtime_times int default 0,
	show int default 1,
	validateDate datetime
);

-- an empty seat holds user -1 and an idle table match -1, as the code writes them when it clears a
-- table; the seat dates are read without a null check
create table Man_Man_Table (
	ID int not null primary key,
	RoomID int,
	MatchID int default -1,
	SiteGameID int default -1,
	SiteGameGroupID int default -1,
	LeftUserID int default -1,
	RightUserID int default -1,
	leftUserIPAddress varchar(50),
	rightUserIPAddress varchar(50),
	leftUserSitDownDate datetime default getdate() not null,
	rightUserSitDownDate datetime default getdate() not null,
	leftUserActiveDate datetime default getdate() not null,
	rightUserActiveDate datetime default getdate() not null,
	UserActiveDate datetime,
	LeftLastStepDate datetime default getdate(),
	RightLastStepDate datetime default getdate(),
	blackSide int default 0,
	BoardSize int default 19,
	Tiezi int default 1,
	TieNumber float default 7.5,
	isEnd int default 1,
	removed int default 0,
	BaseTime int default 0,
	RewardTime int default 0,
	Overtime int default 0,
	Overtime_times int default 0,
	LeftHoldTime int default 0,
	RightHoldTime int default 0,
	LeftHoldOvertime_times int default 0,
	RightHoldOvertime_times int default 0,
	LeftReqInterPose int default 0,
	RightReqInterpose int default 0,
	LeftReqEnd int default 0,
	RightReqEnd int default 0,
	presult varchar(50)
);

-- the game record is kept in ChessManual and, beyond its length, in ChessManual2
create table Man_Man_Match (
	ID int not null primary key,
	BoardSize int,
	BlackUserID int,
	WhiteUserID int,
	BlackUserIPAddress varchar(50),
	WhiteUserIPAddress varchar(50),
	BlackUserDan varchar(20),
	WhiteUserDan varchar(20),
	Result int,
	ResultNumber float,
	Tiezi int,
	TieNumber float,
	HandNumber int,
	isLive int,
	ChessManual varchar(8000),
	ChessManual2 text,
	SiteGameID int,
	SiteGameLoopID int,
	SiteGameGroupID int,
	SiteGameTableID int,
	StartDate datetime default getdate(),
	LastDate datetime default getdate()
);

create table Man_Machine_Match (
	ID int not null primary key,
	UserID int,
	isBlack int,
	MachineName varchar(100),
	IPAddress varchar(50),
	Result int,
	ResultNumber float,
	Tiezi int,
	TieNumber float,
	HandNumber int,
	isLive int,
	ChessManual varchar(8000),
	chessmanual2 text,
	HoldDate datetime default getdate()
);

-- the site's own tournaments

create table SiteGame (
	ID int not null primary key,
	Name varchar(255),
	simplename varchar(100),
	declareWords varchar(8000),
	holdUnit varchar(255),
	coHoldUnit varchar(255),
	holdPlace varchar(255),
	holdDate1 datetime,
	holdDate2 datetime,
	LastJoindate datetime default getdate(),
	joinCondition varchar(8000),
	Tiezi int,
	Tienumber float,
	BaseTime int,
	RewardTime int,
	createUserid int,
	createdatetime datetime default getdate(),
	modifiedUserid int,
	modifieddatetime datetime
);

create table SiteGameLoop (
	ID int identity primary key,
	SiteGameID int,
	Name varchar(100),
	HoldPlace varchar(255),
	LastDatetime datetime,
	CreateUserID int,
	CreateDatetime datetime default getdate(),
	Man_Man_roomID int default -1
);

create table SiteGameGroup (
	ID int identity primary key,
	LoopID int,
	TableID int,
	User1ID int,
	User2ID int,
	User1Black int,
	LastDatetime datetime,
	Done int default 0,
	Result int default 0,
	ResultNumber float default 0,
	Man_Man_MatchID int default -1,
	Man_Man_TableID int default -1
);

create table SiteGameJoinTable (
	id int identity primary key,
	sitegameID int,
	Userid int,
	UserMemo varchar(8000),
	joinDate datetime default getdate(),
	Quit int default 0,
	validate int default 0,
	sysMemo varchar(8000),
	sysMemoDate datetime
);

-- SiteGameNews is read with the same column list as NEWS, GameDetailID included
create table SiteGameNews (
	ID int not null primary key,
	Title varchar(255),
	Content varchar(8000),
	SiteGameID int,
	UserID int,
	publishTime datetime default getdate(),
	CLICKINGRATE int default 0,
	AMENDERID int,
	AMENDERTIME datetime,
	PHOTOID int,
	GameDetailID int
);

create table SiteGameNewsPhoto (
	ID int identity primary key,
	NewsID int,
	PHOTO image,
	Name varchar(255),
	Width int,
	Height int,
	Ext varchar(20)
);

-- news and pages

create table NEWS (
	ID int not null primary key,
	TITLE varchar(255),
	CONTENT text,
	GameDetailID int default 0,
	UserID int,
	publishTime datetime default getdate(),
	CLICKINGRATE int default 0,
	AMENDERID int,
	AMENDERTIME datetime,
	PHOTOID int
);

create table NewsPhoto (
	ID int identity primary key,
	NewsID int,
	PHOTO image,
	Name varchar(255),
	Width int,
	Height int,
	Ext varchar(20)
);

create table IMAGES (
	ID int not null primary key
);

create table WorkPhoto (
	ID int not null primary key,
	PhotoType varchar(50),
	ConnectID int,
	Photo image,
	Width int,
	Height int,
	Length int,
	Ext varchar(20),
	CreateDate datetime default getdate()
);

create table TSUMEGO (
	ID int identity primary key,
	TITLE varchar(255),
	DESCRIPTION varchar(8000),
	TPHOTO image,
	RESULT varchar(8000),
	RPHOTO image,
	UPLOAD_ID varchar(50),
	UPLOAD_TIME datetime,
	CLICKINGRATE int default 0
);

create table SpecialColumn (
	ID int not null primary key,
	Name varchar(100),
	Description varchar(8000),
	Code int,
	Validate int default 1,
	CreateDate datetime default getdate()
);

create table SpecialColumnArticle (
	ID int not null primary key,
	ColumnID int,
	Title varchar(255),
	UploaderID int,
	Author varchar(100),
	Extension varchar(20),
	Length int,
	Content image,
	UploadDate datetime default getdate(),
	EditorID int,
	EditDate datetime,
	Deployed int default 0
);

create table Periodical (
	ID int not null primary key,
	Name varchar(255),
	Issue varchar(50),
	IssueDate varchar(50),
	Description varchar(8000),
	Validate int default 1,
	Deployed int default 0,
	CreateDate datetime default getdate(),
	Code2 int
);

create table PeriodicalArticle (
	PeriodicalID int,
	SpecialColumnArticleID int,
	Validate int,
	EditorID int,
	JointDate datetime default getdate(),
	retracterID int,
	retractdate datetime
);

create table Magazine (
	ID int identity primary key,
	Cover varchar(8000)
);

create table PlayerStar (
	starid int identity primary key,
	Content text
);

create table FrendshipLink (
	ID int not null primary key,
	Name varchar(255),
	Link varchar(255),
	Ordercode int
);

create table GeneralTree (
	ID int not null primary key,
	ParentID int,
	Name varchar(255),
	Description varchar(8000),
	Code int
);

create table Weather (
	WeatherDate datetime not null primary key,
	Status varchar(50),
	Wind varchar(50),
	HighTemperature float,
	LowTemperature float,
	Description varchar(8000),
	Memo varchar(8000)
);

create table Configure (
	ID int not null primary key,
	Name varchar(100),
	StringValue varchar(8000),
	IntValue bigint,
	LongValue bigint,
	FloatValue float,
	DatetimeValue datetime
);

-- the site's own address (2004); the forum's MySQL host, database, account, password and table prefix (2250-2254)
insert into Configure(ID, StringValue) values (2004, 'http://localhost:8080'), (2250, 'localhost'), (2251, 'forum'),
	(2252, 'forum'), (2253, 'forum'), (2254, '');

-- visits

create table LogRecord (
	ID int not null primary key,
	OccurTime datetime,
	UserID int,
	UserName varchar(32),
	IPAddress varchar(23),
	Time_MS bigint,
	Caller varchar(256),
	URLID int,
	UserAgentID int,
	URL varchar(1024),
	UserAgent varchar(1024)
);

create table LogRecordSummary (
	IPAddress varchar(23),
	UserID int,
	LastURL varchar(1024),
	FirstAccessDate datetime,
	LastAccessDate datetime,
	AccessDate varchar(20),
	Caller varchar(256),
	UserAgentID int,
	AccessCount int default 1
);

create table LogUserAgent (
	ID int identity primary key,
	UserAgent varchar(1024),
	isSpider int default 0
);

create table LogURL (
	ID int identity primary key,
	URL varchar(1024)
);

create table FrendshipLinkCall (
	ID int identity primary key,
	Caller varchar(256),
	URL varchar(1024),
	CallDatetime datetime default getdate() not null
);

create table Spider (
	ID int not null primary key,
	Name varchar(100),
	IDentityString varchar(255)
);

-- one row per day; the row with year, month and day 0 holds the running total
create table hitcount (
	year int,
	month int,
	day int,
	count int default 0,
	spidercount int default 0
);

create table PE_StatIpInfo (
	StartIp bigint,
	EndIp bigint,
	Address varchar(255)
);

create table BugReport (
	BugID int identity primary key,
	BugInfo varchar(8000),
	Finish int default 0,
	Type int,
	ReportTimeString varchar(50),
	ReportPerson varchar(100)
);

-- office part: staff, privileges, notes, board and minutes

create table users (
	id int not null primary key,
	name varchar(100),
	fullname varchar(100),
	password varchar(100),
	canlogin varchar(1),
	code varchar(50),
	administrator varchar(1),
	manager varchar(1),
	editor varchar(1),
	queryer varchar(1),
	email varchar(100),
	messageasmail int,
	mailserver varchar(100),
	mailuser varchar(100),
	mailpassword varchar(255),
	ChangePassword int default 0
);

create table useradditional (
	userid int not null primary key,
	departmentid int,
	telephone varchar(50),
	home varchar(255),
	title varchar(100)
);

create table Employeeplan (
	USERID int
);

create table EmployeeJoblog (
	USERID int
);

create table COMMUNICATIONBOOK (
	Userid int
);

create table SHAREDIRECTORY (
	CREATIONUSERID int
);

create table Knowledge (
	UPLOADUSERID int
);

create table department (
	id int not null primary key,
	code varchar(50),
	name varchar(100)
);

create table PrivilegeFunction (
	ID int not null primary key,
	FunctionName varchar(100),
	Description varchar(255),
	URL varchar(255),
	PUBLIC_ROLE int default 0
);

create table Privilege (
	UserID int,
	FunctionName varchar(100)
);

create table logger (
	id int not null primary key,
	userid int,
	logdate datetime default getdate(),
	action varchar(8000)
);

create table Journal (
	ID int identity primary key,
	UserID int,
	Content text,
	ContentText text
);

create table Sidekick (
	id bigint not null primary key,
	UserID bigint,
	content image,
	SidekickDate datetime default getdate(),
	Deleted varchar(1) default '0',
	saved varchar(1) default '0'
);

create table bbs (
	id bigint not null primary key,
	userid bigint,
	username varchar(100),
	title varchar(255),
	content varchar(8000),
	brow varchar(50),
	parentid bigint,
	deleted int default 0,
	readingtimes int default 0,
	savingtime datetime default getdate(),
	accessingtime datetime default getdate()
);

create table bbs_attachment (
	bbsid bigint,
	num int,
	name varchar(255),
	content image,
	length int,
	zip int
);

create table placard (
	id bigint not null primary key,
	declarer varchar(100),
	declaretime varchar(50),
	title varchar(255),
	secondtitle varchar(255),
	content varchar(8000),
	inputerid int,
	inputtime datetime default getdate(),
	published int default 0,
	deleted int default 0
);

create table Summary (
	ID bigint not null primary key,
	title varchar(255),
	compere varchar(100),
	Content text,
	presencemember varchar(8000),
	holdday varchar(50),
	uploader varchar(100),
	uploaddate datetime default getdate(),
	typeid varchar(20),
	Recorder varchar(100)
);

create table Summarytype (
	id varchar(20) not null primary key,
	type varchar(100),
	code varchar(20)
);

create table Summary_Attachment (
	SummaryID bigint,
	AttachmentID int,
	name varchar(255),
	attachment image,
	length int
);

create table Message (
	id int not null primary key,
	title varchar(255),
	content text,
	DEPLOY_USERID int,
	DELETED int default 0
);

create table Message_deploy (
	Messageid int,
	RECEIVE_USERID int,
	DELETED int default 0
);

create table message_attachment (
	messageid int,
	attachmentid int,
	name varchar(255),
	zip int,
	attachment image
);

create table Notification (
	id int not null primary key,
	title varchar(255),
	content text,
	DEPLOY_USERID int,
	Deleted int default 0
);

create table Notification_read (
	userid int
);

create table notification_attachment (
	notificationid int,
	attachmentid int,
	name varchar(255),
	zip int,
	attachment image
);

create table sharefile (
	id int not null primary key,
	name varchar(255),
	UPLOAD_USERID int,
	zip int,
	content image
);

create table flowcontent_attachment (
	id int,
	num int,
	name varchar(255),
	zip int,
	content image
);

create table knowledge_attachment (
	knowledgeid int,
	num int,
	name varchar(255),
	zip int,
	content image
);
