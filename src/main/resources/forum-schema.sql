-- The forum's tables (MySQL/MariaDB) that com.brirorio.forum.Forum reads and writes, with the
-- table prefix of setting 2254 left empty. Each statement ends with ";" at the end of a line.
create table if not exists forum_forum (
	fid int not null auto_increment primary key,
	name varchar(50)
);

create table if not exists forum_thread (
	tid int not null auto_increment primary key,
	fid int,
	author varchar(15),
	authorid int,
	subject varchar(80),
	dateline int,
	lastpost int,
	lastposter varchar(15),
	status int
);

create table if not exists forum_post (
	pid int not null auto_increment primary key,
	fid int,
	tid int,
	first int,
	author varchar(15),
	authorid int,
	subject varchar(80),
	dateline int,
	message text,
	useip varchar(15)
);

create table if not exists forum_post_tableid (
	pid int not null auto_increment primary key
);

create table if not exists ucenter_members (
	uid int not null auto_increment primary key,
	username varchar(15),
	password varchar(32),
	email varchar(32),
	regip varchar(15),
	regdate int,
	salt varchar(6)
);
