-- Stands in for the application's database: the tables, views and routines that the statistics module uses.
create database esta;
use esta;
create table SI_ESTA_DEFI (EST_ID int primary key, EST_COD varchar(20) unique, EST_GRP varchar(20), EST_DES varchar(200),
  EST_ETI_EJE_X varchar(100), EST_ETI_EJE_Y varchar(100), EST_TIT varchar(200), EST_FEC_INI datetime, EST_FEC_FIN datetime,
  EST_PRO varchar(20), EST_TIP varchar(20), EJE_ID_X int);
create table SI_ESTA_EJES_VALO (EJV_ID int primary key, EJE_ID int, EJV_DES varchar(200));
create table SI_ESTA_SERI (SER_ID int primary key, SER_DES varchar(200));
create table SI_ESTA_DATO (DAT_FEC datetime, ETG_ID varchar(20), COM_COD varchar(20), EJV_ID int, SER_ID int, DAT_FIN_MES int);
create table SI_ESTA_RESU (EST_ID int, RES_FEC datetime, EJV_ID int, SER_ID int, RESV_VAL int);
create table SI_ESTA_ORIG (ORI_FEC datetime, ETG_ID varchar(20), EJV_ID int, SER_ID int);
create table SI_MENS_CONT (MCO_TIP varchar(10), MCO_FEC datetime, ETG_ID varchar(20), MCO_VAL1 varchar(200), MCO_VAL2 varchar(200));
create table SI_AGEN_MENS (MEN_ID varchar(10), AGM_TIP_DES varchar(10), AGM_DES varchar(20), ETG_ID varchar(20),
  AGM_FEC datetime, AGM_ASU varchar(200), AGM_TEX varchar(1000));

create view API_ESTA_DEFI_FECH_RESU_INT as
  select d.*, (select max(r.RES_FEC) from SI_ESTA_RESU r where r.EST_ID = d.EST_ID) RES_FEC from SI_ESTA_DEFI d;
create view API_ESTA_EJES_DESC_RESU_INT as
  select v.EJV_DES EJE_DES, r.RESV_VAL, s.SER_DES, s.SER_ID, r.EST_ID, r.RES_FEC
  from SI_ESTA_RESU r join SI_ESTA_EJES_VALO v on v.EJV_ID = r.EJV_ID join SI_ESTA_SERI s on s.SER_ID = r.SER_ID;

create database pkg_exec_esta;
create database PKG_ESTA;
delimiter //
create procedure pkg_exec_esta.EJECUTA_ESTADISTICA(est int)
begin
  insert into esta.SI_ESTA_RESU (EST_ID, RES_FEC, EJV_ID, SER_ID, RESV_VAL)
    select d.EST_ID, now(), v.EJV_ID, x.SER_ID, count(*)
    from esta.SI_ESTA_DEFI d
    join esta.SI_ESTA_EJES_VALO v on v.EJE_ID = d.EJE_ID_X
    join esta.SI_ESTA_DATO x on x.EJV_ID = v.EJV_ID and x.DAT_FEC between d.EST_FEC_INI and d.EST_FEC_FIN
    where d.EST_ID = est
    group by d.EST_ID, v.EJV_ID, x.SER_ID;
end//
create function PKG_ESTA.EJECUTA_CARGA(f_ini datetime, f_fin datetime, fin_mes int, etg_id varchar(20), com_cod varchar(20))
returns int
begin
  delete from esta.SI_ESTA_DATO where DAT_FIN_MES = 0;
  insert into esta.SI_ESTA_DATO (DAT_FEC, ETG_ID, COM_COD, EJV_ID, SER_ID, DAT_FIN_MES)
    select o.ORI_FEC, o.ETG_ID, com_cod, o.EJV_ID, o.SER_ID, fin_mes
    from esta.SI_ESTA_ORIG o where o.ETG_ID = etg_id and o.ORI_FEC > f_ini and o.ORI_FEC <= f_fin;
  return row_count();
end//
delimiter ;
